package org.evvonia.risk.riskahead;

/**
 * Sends one incident count request.
 */
class RequestIncidentsTask implements Runnable {
  final MainActivity activity;

  RequestIncidentsTask(MainActivity mainActivity) {
    this.activity = mainActivity;
  }

  @Override
  public void run() {
    activity.requestIncidents();
  }
}
