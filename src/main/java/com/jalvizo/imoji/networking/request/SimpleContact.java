package com.jalvizo.imoji.networking.request;

/**
 * A contact as sent to /user/contacts, serialized by Gson under the key given by its {@link Mode}.
 */
public class SimpleContact {

    /**
     * What the server does with the listed contacts; getFunction() is the JSON key they go under.
     */
    public enum Mode {
        ADD("add"),
        REMOVE("remove");

        private String function;

        Mode(String function) {
            this.function = function;
        }

        public String getFunction() {
            return function;
        }
    }
}
