package com.jalvizo.imoji.events;

import com.jalvizo.imoji.networking.response.StartSessionResponse;

public class Events$StartSession$OnSuccess {
            public StartSessionResponse response;
            /**
             * The constructor never sets this, so it reads false unless assigned afterward.
             */
            public boolean succeeded;

            public Events$StartSession$OnSuccess(StartSessionResponse response) {
                this.response = response;
            }
        }
