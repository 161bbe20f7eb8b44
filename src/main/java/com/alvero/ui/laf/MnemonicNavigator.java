/*
 * Key listener that gives a MenuUi's menu mnemonic navigation. Typing the menu's own mnemonic
 * extends the event path with the popup and its first item, which opens the menu. A letter or
 * digit pressed while the menu is on the selected path is matched against the popup items'
 * mnemonics. A single match that is not a submenu is clicked after the selection is cleared, and
 * several matches are selected in turn on repeated presses. The match list, last key and cycle
 * position persist between presses.
 */
package com.alvero.ui.laf;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.MenuKeyEvent;
import javax.swing.event.MenuKeyListener;

import com.alvero.util.Assertions;

final class MnemonicNavigator implements MenuKeyListener {
  final MenuUi owner;

  /**
   * Indices into the popup's sub-elements of the items whose mnemonic matches lastKey; only the
   * first matchCount entries are valid.
   */
  private int[] matchIndices;
  private char lastKey;
  /**
   * Position in matchIndices of the next item to select; it is reset when a different key is
   * pressed.
   */
  private int cycleIndex;
  private int matchCount;

  MnemonicNavigator(MenuUi owner) {
    this.owner = owner;
  }

  /**
   * Lowercasing makes the match case-insensitive, so a mnemonic 'F' matches a typed 'f'.
   */
  private char normalizeKey(char key) {
    return Character.toLowerCase(key);
  }

  public void menuKeyTyped(MenuKeyEvent e) {
    if (!MenuUi.popupGuard) {
      JPopupMenu popupMenu = MenuUi.currentPopup();
      if (popupMenu != null && popupMenu != owner.component.getParent())
        return;
    }

    int mnemonic = owner.component.getMnemonic();
    // Zero means no mnemonic is set.
    if (mnemonic == 0) return;

    MenuElement[] elements = e.getPath();

    if (normalizeKey((char) mnemonic) == normalizeKey(e.getKeyChar())) {
      JPopupMenu popupMenu = ((JMenu) owner.component).getPopupMenu();

      MenuElement[] changedPath = popupMenu.getSubElements();

      if (changedPath.length > 0) {
        MenuSelectionManager manager = e.getMenuSelectionManager();

        MenuElement[] newPath = new MenuElement[elements.length + 2];
        System.arraycopy(elements, 0, newPath, 0, elements.length);
        newPath[elements.length] = popupMenu;
        newPath[elements.length + 1] = changedPath[0];
        manager.setSelectedPath(newPath);
      }
      e.consume();
    }
  }

  public void menuKeyReleased(MenuKeyEvent e) {
    // needs to be empty
  }

  public void menuKeyPressed(MenuKeyEvent event) {
    char key = event.getKeyChar();
    if (!Character.isLetterOrDigit(key)) return;

    MenuSelectionManager manager = event.getMenuSelectionManager();
    MenuElement[] elements = event.getPath();

    MenuElement[] selectedPath = manager.getSelectedPath();

    for(int i = selectedPath.length-1; i >= 0; i--) {
      if (selectedPath[i] == owner.component) {
        JPopupMenu popupMenu = ((JMenu) owner.component).getPopupMenu();
        MenuElement[] items = popupMenu.getSubElements();

        // The popup is rescanned on every key. Repeating the same key keeps cycling, while a
        // new key starts over. Every popup item must be a JMenuItem or the cast fails.
        {
          if (matchIndices == null || lastKey != key) cycleIndex = 0;
          matchCount = 0;
          matchIndices = new int[items.length];

          for(int iItem = 0; iItem < items.length; iItem++) {
            int mnemonic2 = ((JMenuItem) items[iItem]).getMnemonic();
            if (normalizeKey((char) mnemonic2) == normalizeKey(key)) {
              matchIndices[matchCount++] = iItem;
            }
          }
          lastKey = key;
        }

        if (matchCount == 0) {
          Assertions.fail();
        } else if (matchCount == 1) {
          JMenuItem item = (JMenuItem) items[matchIndices[0]];
          if (!(item instanceof JMenu)) {
            manager.clearSelectedPath();
            item.doClick();
          }
        } else {
          // several items share the mnemonic: cycle through them
          if (cycleIndex >= matchCount) cycleIndex = 0;

          // With matches at items 1 and 4, successive presses select item 1, then 4, then 1 again
          // once cycleIndex wraps at matchCount.
          MenuElement matchingItem = items[matchIndices[cycleIndex++]];

          MenuElement[] newPath = new MenuElement[elements.length+2];
          System.arraycopy(elements, 0, newPath, 0, elements.length);
          newPath[elements.length] = popupMenu;
          newPath[elements.length+1] = matchingItem;
          manager.setSelectedPath(newPath);
        }
        event.consume();
        return;
      }
    }
  }
}
