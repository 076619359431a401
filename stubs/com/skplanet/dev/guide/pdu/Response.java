// Stand-in for the T store sample's Response: an IapPlugin answer, filled by Gson.
package com.skplanet.dev.guide.pdu;

public class Response {
    public Result result;

    public static class Result {
        public String code;
    }
}
