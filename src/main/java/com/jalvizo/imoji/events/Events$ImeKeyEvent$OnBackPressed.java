package com.jalvizo.imoji.events;

public class Events$ImeKeyEvent$OnBackPressed {
            public int keyCode;

            /**
             * Leaves keyCode at its default of 0 when no code is given.
             */
            public Events$ImeKeyEvent$OnBackPressed() {
            }

            public Events$ImeKeyEvent$OnBackPressed(int keyCode) {
                this.keyCode = keyCode;
            }
        }
