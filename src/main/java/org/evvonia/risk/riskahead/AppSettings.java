package org.evvonia.risk.riskahead;

import android.util.SparseBooleanArray;

/**
 * Process-wide switches of the app, by number.
 */
final class AppSettings {
  private static final SparseBooleanArray options = new SparseBooleanArray();

  private AppSettings() {
  }

  static void setOption(int option, boolean value) {
    options.put(option, value);
  }
}
