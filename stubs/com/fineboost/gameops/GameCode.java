// Stand-in for the Fineboost SDK (not served here): a game code and its content, as YFGameCode.query
// answers it.
package com.fineboost.gameops;

public class GameCode {
    private final String cdkey;
    private final String content;

    GameCode(String cdkey, String content) {
        this.cdkey = cdkey;
        this.content = content;
    }

    public String getCdkey() {
        return cdkey;
    }

    public String getContent() {
        return content;
    }
}
