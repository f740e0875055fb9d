// Stands in, on one 127.0.0.1 port, for the cloud services the app calls:
// - Amazon DynamoDB: dynalite (in memory) with the app's tables and global secondary indexes;
// - Amazon S3: s3rver, for the memo photos, the members' pictures and the backend logs;
// - Amazon Cognito identity: GetId and GetCredentialsForIdentity (credentials s3rver accepts);
// - Amazon SNS: CreatePlatformEndpoint and Publish, recorded (GET /sent), not delivered;
// - the app's own backend (http://backend.example): userservlet (signin, signup, update,
//   changeemail), tableservlet (query), HMSSnsServlet (recorded) and getpurchase (billing: it
//   always answers unpaid), keeping its data in the same dynalite tables as the DynamoDB path.
// GET /standin/backend?up=0 takes the backend down (503) and ?up=1 brings it back, so a test can
// drive the app's fallback to DynamoDB. Prints "cloud stand-ins ready on http://127.0.0.1:PORT".
'use strict';

const http = require('http');
const fs = require('fs');
const os = require('os');
const path = require('path');
const crypto = require('crypto');
const { Readable } = require('stream');
const dynalite = require('dynalite');
const S3rver = require('s3rver');

const BUCKET = 'famcal';
const sent = [];
let backendup = true;
let port;

const tables = [
  { name: 'FamilyMember', keys: [['memberEmail', 'HASH']],
    indexes: [['GetFamilyUsers', [['memberFamilyID', 'HASH']]]] },
  { name: 'FamilyAllData', keys: [['dataID', 'HASH'], ['dataFamilyID', 'RANGE']],
    indexes: [['dataFamilyID-dataUpdateTime', [['dataFamilyID', 'HASH'], ['dataUpdateTime', 'RANGE']]]] },
  { name: 'FamilyActivitys', keys: [['activityFamilyID', 'HASH'], ['updateTime', 'RANGE']], indexes: [] },
  { name: 'FamilyComments', keys: [['commentID', 'HASH'], ['commentFamilyID', 'RANGE']],
    indexes: [['LastComments-index', [['commentFamilyID', 'HASH'], ['commentSyncDate', 'RANGE']]],
      ['MemoLastComments-index', [['memoID', 'HASH'], ['commentSyncDate', 'RANGE']]]] },
  { name: 'FamilyToken', keys: [['deviceToken', 'HASH']],
    indexes: [['Get-tokenFamilyID-index', [['circleID', 'HASH']]]] },
  { name: 'FamliySubscription', keys: [['memberEmail', 'HASH']], indexes: [] },
];

function body(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

function send(res, status, type, text) {
  res.writeHead(status, { 'Content-Type': type });
  res.end(text);
}

// DynamoDB, asked through this same port
function ddb(op, request) {
  return new Promise((resolve, reject) => {
    const req = http.request({ host: '127.0.0.1', port, method: 'POST', path: '/', headers: {
      'Content-Type': 'application/x-amz-json-1.0',
      'X-Amz-Target': 'DynamoDB_20120810.' + op,
      'X-Amz-Date': '20200101T000000Z',
      'Authorization': 'AWS4-HMAC-SHA256 Credential=standin/20200101/us-east-1/dynamodb/aws4_request, ' +
        'SignedHeaders=host;x-amz-date, Signature=0',
    } }, res => body(res).then(b => {
      const answer = JSON.parse(b.toString() || '{}');
      res.statusCode === 200 ? resolve(answer) : reject(new Error(op + ': ' + b));
    }, reject));
    req.on('error', reject);
    req.end(JSON.stringify(request));
  });
}

// The app's beans <-> DynamoDB items, as DynamoDBMapper keeps them (booleans as N 1/0)
function toItem(object) {
  const item = {};
  for (const [k, v] of Object.entries(object)) {
    if (typeof v === 'string') item[k] = { S: v };
    else if (typeof v === 'number') item[k] = { N: String(v) };
    else if (typeof v === 'boolean') item[k] = { N: v ? '1' : '0' };
  }
  return item;
}

// attribute names that differ from the bean properties fastjson fills
const renames = { dataContent: 'dataContext', birtydayAlert: 'birthdayAlert' };

function fromItem(item) {
  const object = {};
  for (const [k, v] of Object.entries(item)) {
    const value = 'S' in v ? v.S : 'N' in v ? Number(v.N) : 'BOOL' in v ? v.BOOL : null;
    if (value !== null) object[renames[k] || k] = value;
  }
  return object;
}

async function query(table, index, conditions) {
  const items = [];
  let start;
  do {
    const answer = await ddb('Query', { TableName: table, IndexName: index, KeyConditions: conditions,
      ExclusiveStartKey: start });
    items.push(...answer.Items);
    start = answer.LastEvaluatedKey;
  } while (start);
  return items.map(fromItem);
}

const eq = value => ({ ComparisonOperator: 'EQ', AttributeValueList: [{ S: value }] });
const gt = value => ({ ComparisonOperator: 'GT', AttributeValueList: [{ S: value }] });
const deleted = member => member && member.memberFamilyName && member.memberFamilyName.includes('------UserDelete------');

async function member(email) {
  const answer = await ddb('GetItem', { TableName: 'FamilyMember', Key: { memberEmail: { S: email } } });
  return answer.Item ? fromItem(answer.Item) : null;
}

async function userservlet(url, req) {
  const method = url.searchParams.get('method');
  if (method === 'signin') {
    const email = url.searchParams.get('useremail');
    const found = (await member(email)) || (await member(email.toLowerCase()));
    if (!found) return { resultcode: 3 };
    if (deleted(found)) return { resultcode: 2, userinfo: [found] };
    return { resultcode: 0, userinfo: await query('FamilyMember', 'GetFamilyUsers', { memberFamilyID: eq(found.memberFamilyID) }) };
  }
  if (method === 'signup' || method === 'update') {
    // Jackson leaves out the Boolean showWeekNumber (an "is" getter); a new member starts with false
    const incoming = JSON.parse((await body(req)).toString());
    for (const k of Object.keys(incoming)) if (incoming[k] === null) delete incoming[k];
    const existing = await member(incoming.memberEmail);
    if (method === 'update') {
      await ddb('PutItem', { TableName: 'FamilyMember', Item: toItem({ showWeekNumber: false, ...existing, ...incoming }) });
      return { resultcode: 0 };
    }
    const show = incoming.showEmail ? await member(incoming.showEmail) : null;
    if (!incoming.isChildAccount && ((existing && !deleted(existing)) || (show && !deleted(show)))) return { resultcode: 1 };
    const family = await query('FamilyMember', 'GetFamilyUsers', { memberFamilyID: eq(incoming.memberFamilyID) });
    const userorder = family.reduce((max, m) => Math.max(max, m.memberOrder || 0), 0) + 1;
    await ddb('PutItem', { TableName: 'FamilyMember', Item: toItem({ showWeekNumber: false, ...incoming, memberOrder: userorder }) });
    return { resultcode: 0, userorder };
  }
  if (method === 'changeemail') {
    const answer = await ddb('GetItem', { TableName: 'FamliySubscription',
      Key: { memberEmail: { S: url.searchParams.get('oldemail') } } });
    if (answer.Item) {
      answer.Item.memberEmail = { S: url.searchParams.get('newemail') };
      await ddb('PutItem', { TableName: 'FamliySubscription', Item: answer.Item });
      await ddb('DeleteItem', { TableName: 'FamliySubscription', Key: { memberEmail: { S: url.searchParams.get('oldemail') } } });
    }
    return { resultcode: 0 };
  }
  return { resultcode: -1 };
}

async function tableservlet(url) {
  const circleID = url.searchParams.get('circleID');
  const since = url.searchParams.get('lastsynctime');
  let datalist;
  switch (url.searchParams.get('table')) {
    case 'alldata':
      datalist = await query('FamilyAllData', 'dataFamilyID-dataUpdateTime', { dataFamilyID: eq(circleID), dataUpdateTime: gt(since) });
      break;
    case 'activity':
      datalist = await query('FamilyActivitys', undefined, { activityFamilyID: eq(circleID), updateTime: gt(since) });
      break;
    case 'token':
      datalist = await query('FamilyToken', 'Get-tokenFamilyID-index', { circleID: eq(circleID) });
      break;
    case 'comment':
      datalist = await query('FamilyComments', 'LastComments-index', { commentFamilyID: eq(circleID), commentSyncDate: gt(since) });
      break;
    default:
      return { resultcode: -1 };
  }
  return { resultcode: 0, datalist };
}

async function backend(url, req, res) {
  if (!backendup) return send(res, 503, 'text/plain', 'backend down');
  let answer;
  switch (url.pathname) {
    case '/userservlet': answer = await userservlet(url, req); break;
    case '/tableservlet': answer = await tableservlet(url); break;
    case '/HMSSnsServlet':
      sent.push({ service: 'hms', message: JSON.parse((await body(req)).toString()) });
      answer = { resultcode: 0, requestcode: '80000000' };
      break;
    case '/getpurchase': answer = { expirytime: 'cancel' }; break;
  }
  send(res, 200, 'application/json', JSON.stringify(answer));
}

async function cognito(target, req, res) {
  const request = JSON.parse((await body(req)).toString() || '{}');
  const identityId = request.IdentityId || 'us-east-1:' + crypto.randomUUID();
  const answer = target === 'GetId' ? { IdentityId: identityId } : { IdentityId: identityId, Credentials: {
    AccessKeyId: 'S3RVER', SecretKey: 'S3RVER', SessionToken: 'stand-in', Expiration: Math.floor(Date.now() / 1000) + 3600 } };
  send(res, 200, 'application/x-amz-json-1.1', JSON.stringify(answer));
}

async function sns(req, res) {
  const params = Object.fromEntries(new URLSearchParams((await body(req)).toString()));
  sent.push({ service: 'sns', ...params });
  const id = crypto.randomUUID();
  const result = params.Action === 'CreatePlatformEndpoint'
    ? '<EndpointArn>' + params.PlatformApplicationArn + '/' + id + '</EndpointArn>'
    : '<MessageId>' + id + '</MessageId>';
  send(res, 200, 'text/xml', '<' + params.Action + 'Response xmlns="http://sns.amazonaws.com/doc/2010-03-31/"><' +
    params.Action + 'Result>' + result + '</' + params.Action + 'Result><ResponseMetadata><RequestId>' + id +
    '</RequestId></ResponseMetadata></' + params.Action + 'Response>');
}

// The SDK uploads with an aws-chunked body: s3rver gets the plain bytes and their length
function dechunk(ctx, next) {
  if (ctx.get('x-amz-content-sha256') !== 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD') return next();
  return body(ctx.req).then(raw => {
    const parts = [];
    let at = 0;
    for (;;) {
      const eol = raw.indexOf('\r\n', at);
      const size = parseInt(raw.slice(at, eol).toString().split(';')[0], 16);
      if (!size) break;
      parts.push(raw.slice(eol + 2, eol + 2 + size));
      at = eol + 2 + size + 2;
    }
    const data = Buffer.concat(parts);
    ctx.req.headers['content-length'] = String(data.length);
    delete ctx.req.headers['x-amz-decoded-content-length'];
    ctx.req = Readable.from([data]);
    return next();
  });
}

async function main() {
  const dynamo = dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 });
  const dynamoHandler = dynamo.listeners('request')[0];
  const s3 = new S3rver({ silent: true, directory: fs.mkdtempSync(path.join(os.tmpdir(), 'famcal-s3-')),
    configureBuckets: [{ name: BUCKET }] });
  s3.middleware.unshift(dechunk);
  await s3.configureBuckets();
  const s3Handler = s3.callback();

  const server = http.createServer((req, res) => {
    const target = req.headers['x-amz-target'] || '';
    const url = new URL(req.url, 'http://127.0.0.1');
    const fail = e => { console.error(e); if (!res.headersSent) send(res, 500, 'text/plain', String(e)); };
    if (target.startsWith('DynamoDB_')) return dynamoHandler(req, res);
    if (target.startsWith('AWSCognitoIdentityService.')) return cognito(target.split('.')[1], req, res).catch(fail);
    if (['/userservlet', '/tableservlet', '/HMSSnsServlet', '/getpurchase'].includes(url.pathname)) {
      return backend(url, req, res).catch(fail);
    }
    if (url.pathname === '/sent') return send(res, 200, 'application/json', JSON.stringify(sent));
    if (url.pathname === '/standin/backend') {
      backendup = url.searchParams.get('up') !== '0';
      return send(res, 200, 'text/plain', backendup ? 'up' : 'down');
    }
    if (req.method === 'POST' && url.pathname === '/' &&
        (req.headers['content-type'] || '').startsWith('application/x-www-form-urlencoded')) {
      return sns(req, res).catch(fail);
    }
    return s3Handler(req, res);
  });
  await new Promise(resolve => server.listen(Number(process.env.PORT || 0), '127.0.0.1', resolve));
  port = server.address().port;

  for (const table of tables) {
    const attributes = new Map();
    const schema = keys => keys.map(([name, type]) => { attributes.set(name, 'S'); return { AttributeName: name, KeyType: type }; });
    const throughput = { ReadCapacityUnits: 5, WriteCapacityUnits: 5 };
    const request = { TableName: table.name, KeySchema: schema(table.keys), ProvisionedThroughput: throughput };
    if (table.indexes.length) {
      request.GlobalSecondaryIndexes = table.indexes.map(([name, keys]) => ({ IndexName: name, KeySchema: schema(keys),
        Projection: { ProjectionType: 'ALL' }, ProvisionedThroughput: throughput }));
    }
    request.AttributeDefinitions = [...attributes].map(([name, type]) => ({ AttributeName: name, AttributeType: type }));
    await ddb('CreateTable', request);
  }
  console.log('cloud stand-ins ready on http://127.0.0.1:' + port);
}

main().catch(e => { console.error(e); process.exit(1); });
