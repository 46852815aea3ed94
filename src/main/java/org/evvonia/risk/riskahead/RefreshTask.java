package org.evvonia.risk.riskahead;

import org.evvonia.risk.riskahead.helper.AppConfig;

/**
 * Asks for the incident count and posts itself again after AppConfig.UPDATE_COUNT_INTERVAL.
 */
class RefreshTask implements Runnable {
  final MainActivity activity;

  RefreshTask(MainActivity mainActivity) {
    this.activity = mainActivity;
  }

  @Override
  public void run() {
    activity.requestIncidents();
    activity.handler.postDelayed(this, AppConfig.UPDATE_COUNT_INTERVAL);
  }
}
