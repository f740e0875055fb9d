/*
 * Checks that a family member written to JSON by JsonUtils and read back as a list keeps its email
 * and family ID.
 */
package com.obrevio.famcal.httprequest;

import static org.junit.Assert.assertEquals;

import com.obrevio.famcal.dao.FamilyMember;

import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void memberRoundTripsThroughTheBackendJson() throws Exception {
        FamilyMember member = new FamilyMember();
        member.setMemberEmail("ann@example.com");
        member.setMemberFamilyID("fam-1");
        // The single object is wrapped in brackets because stringToListBean reads a JSON array.
        String json = "[" + JsonUtils.writeEntity2Json(member) + "]";

        List<FamilyMember> back = JsonUtils.stringToListBean(json, FamilyMember.class);

        assertEquals(1, back.size());
        assertEquals("ann@example.com", back.get(0).getMemberEmail());
        assertEquals("fam-1", back.get(0).getMemberFamilyID());
    }
}
