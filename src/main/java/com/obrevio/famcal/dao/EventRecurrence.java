package com.obrevio.famcal.dao;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A repeat rule (the RRULE value, e.g. "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;WKST=SU").
 * parse reads the parts, until can be changed, and toString writes the rule back with the parts
 * in their first order. An until value replaces COUNT, as a rule may not carry both.
 */
public class EventRecurrence {
    public String until;
    private LinkedHashMap<String, String> parts = new LinkedHashMap<>();

    public void parse(String recur) {
        parts.clear();
        until = null;
        if (recur == null) {
            return;
        }
        if (recur.startsWith("RRULE:")) {
            recur = recur.substring(6);
        }
        for (String part : recur.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                parts.put(part.substring(0, eq).toUpperCase(), part.substring(eq + 1));
            }
        }
        until = parts.get("UNTIL");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean untiladded = false;
        for (Map.Entry<String, String> part : parts.entrySet()) {
            String key = part.getKey();
            String value = part.getValue();
            if (key.equals("UNTIL") || (key.equals("COUNT") && until != null)) {
                if (until == null || untiladded) {
                    continue;
                }
                key = "UNTIL";
                value = until;
                untiladded = true;
            }
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(key).append('=').append(value);
        }
        if (until != null && !untiladded) {
            sb.append(sb.length() > 0 ? ";" : "").append("UNTIL=").append(until);
        }
        return sb.toString();
    }
}
