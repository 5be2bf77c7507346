/*
 * Holds the msdk server's answer to a token check: state and msg at the top, the user in DataBean,
 * and the bind prompts in ExtBean. The fields have getters but no setters, so whatever fills them
 * writes the private fields directly. The nested classes follow the nesting of the answer.
 */
package com.talronia.msdk.platform;

/**
 * Answer of the msdk token check: state 1 is success, data holds the msdk user.
 */
public class HTToken {
    private int state;
    private String msg;
    private DataBean data;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String puid;
        private String puname;
        /**
         * access_token and token are two separate values of the answer, each with its own getter.
         */
        private String access_token;
        private String token;
        private ExtBean ext;

        public String getPuid() {
            return puid;
        }

        public String getPuname() {
            return puname;
        }

        public String getAccess_token() {
            return access_token;
        }

        public String getToken() {
            return token;
        }

        public ExtBean getExt() {
            return ext;
        }

        /**
         * Bind prompts after login: -1 none, 0 forced, other values optional.
         */
        public static class ExtBean {
            /**
             * The initialiser gives -1, no prompt, and it stays -1 unless a value is written into
             * the field.
             */
            private int bind_idcard_alter = -1;
            private int bind_phone_alter = -1;

            public int getBind_idcard_alter() {
                return bind_idcard_alter;
            }

            public int getBind_phone_alter() {
                return bind_phone_alter;
            }
        }
    }
}
