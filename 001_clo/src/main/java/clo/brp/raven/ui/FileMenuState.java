/*
 * Passes control-state changes on to the File menu. Save, Save As, Print and Page Setup have their
 * items enabled or disabled here, while the open, close and export notifications are received and
 * ignored.
 */
package clo.brp.raven.ui;

import clo.brp.raven.event.ControlStateAdapter;

class FileMenuState extends ControlStateAdapter {
  private MainFrame._FileMenu fileMenu;

  FileMenuState(MainFrame._FileMenu fileMenu) {
    this.fileMenu = fileMenu;
  }

  /**
   * Intentionally empty, so the Open item's enabled state is never changed by these notifications.
   * The same holds for closeStateChanged and exportStateChanged below.
   */
  public void openStateChanged(boolean state) {
  }

  public void saveStateChanged(boolean state) {
    MainFrame._FileMenu.getSaveItem(fileMenu).setEnabled(state);
  }

  public void saveAsStateChanged(boolean state) {
    MainFrame._FileMenu.getSaveAsItem(fileMenu).setEnabled(state);
  }

  public void closeStateChanged(boolean state) {
  }

  public void exportStateChanged(boolean state) {
  }

  public void printStateChanged(boolean state) {
    MainFrame._FileMenu.getPrintItem(fileMenu).setEnabled(state);
  }

  public void pageSetupStateChanged(boolean state) {
    MainFrame._FileMenu.getPageSetupItem(fileMenu).setEnabled(state);
  }
}
