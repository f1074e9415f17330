/*
 * No-op execute callback that PopDialog installs when the caller passes none, so the execute
 * bridge never holds null; onPostExecute always returns false.
 */
package com.dataeye.activity;

class EmptyExecuteCallback implements DCActivityExceuteCallback {
    final PopDialog dialog;

    EmptyExecuteCallback(PopDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onPreExecute(final String rewardItem) {
    }

    @Override
    public boolean onPostExecute(final String rewardItem, final int resultCode)  {
        return false;
    }

    @Override
    public void onProgressUpdate(final String message) {
    }
}
