package com.quaratro.guiatvandroid;

import android.view.KeyEvent;

public class MainActivity extends MainActivityBase {
    @Override
    protected int getLayoutResource(){
        return R.layout.activity_main;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

        /**
         * Back on the task root sends the whole task to the background instead of finishing, and
         * returns true then. Otherwise Back returns super's result, so it is tracked and reaches
         * onBackPressed; for any other key super runs and false is returned.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            boolean returnValue = false;

            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:

                    // here, if I'm root task, then minimize!

                    if (MainActivity.this.isTaskRoot()) {

                        try {
                            MainActivity.this.moveTaskToBack(false);
                            returnValue = true;
                        }
                        catch (Exception ex) {
                            // If moving the task fails, this falls back to the default Back
                            // handling.
                            returnValue = super.onKeyDown(keyCode, event);
                        }

                    } else {
                        returnValue = super.onKeyDown(keyCode, event);
                    }
                    break;
                default: {
                    super.onKeyDown(keyCode, event);
                }
            };

            return returnValue;

        }



    }
