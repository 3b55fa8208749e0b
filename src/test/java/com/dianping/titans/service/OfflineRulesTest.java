/*
 * Exercises the offline rules without a server: URL matching for a file rule and for a
 * regular-expression rule, which cached entries a rule's hash accepts, and which scopes a handler
 * lets register for its page.
 */
package com.dianping.titans.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The offline rules: which addresses a rule takes, which cached copies it accepts, which scopes register. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {

    @Test
    public void aRuleMatchesItsFileWithoutTheQueryOrItsPatternAndAcceptsOnlyItsHash() {
        ServiceConfig file = new ServiceConfig.Builder().file("https://m.example/help/app.js").noQuery(true).build();
        // With noQuery set the file rule ignores the query, and the uppercase host still matches.
        assertTrue(file.match("https://M.example/help/app.js?v=3"));
        assertFalse(file.match("https://m.example/help/app.json"));
        // After Java and JSON unescaping, the url is the regular expression /help/.*\.css$ and the
        // hash is E1.
        ServiceConfig pattern = JsonUtils.fromJson("{\"url\":\"/help/.*\\\\.css$\",\"hash\":\"E1\"}", ServiceConfig.class);
        assertTrue(pattern.match("https://m.example/help/a/b.css"));
        // This rule keeps the query, so the $ anchor fails on ?x=1.
        assertFalse(pattern.match("https://m.example/help/b.css?x=1"));

        CacheEntry entry = new CacheEntry.Builder().headers(Collections.singletonMap("ETag", "e1")).build();
        // ETag e1 is accepted for hash E1, so the comparison ignores case; the file rule, built
        // without a hash, accepts the same entry.
        assertTrue(pattern.isValid(entry));
        assertTrue(file.isValid(entry));
        entry = new CacheEntry.Builder().headers(Collections.singletonMap("x-titansx-hash", "e2")).headers(Collections.singletonMap("etag", "e1")).build();
        assertFalse(pattern.isValid(entry));
    }

    @Test
    public void onlyAnHttpsPrefixOfThePageRegisters() {
        OfflineWebHandler handler = new OfflineWebHandler();
        List<String> codes = new ArrayList<>();
        // The first call comes before any page URL is set and records -1. With an http page set,
        // an https scope records 1, an http scope with an empty config URL records 2, and an http
        // scope with a config URL records 3. All callbacks have run by the time the list is
        // checked.
        handler.register("https://m.example/help/", "http://127.0.0.1:1/config", (scope, code, message) -> codes.add(code + ""));
        handler.setMainDocUrl("http://m.example/help/index.html");
        handler.register("https://m.example/help/", "http://127.0.0.1:1/config", (scope, code, message) -> codes.add(code + ""));
        handler.register("http://m.example/help/", "", (scope, code, message) -> codes.add(code + ""));
        handler.register("http://m.example/help/", "http://127.0.0.1:1/config", (scope, code, message) -> codes.add(code + ""));
        assertEquals(java.util.Arrays.asList("-1", "1", "2", "3"), codes);
    }
}
