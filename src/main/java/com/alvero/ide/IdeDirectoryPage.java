/*
 * Builds a wizard page where the user picks the directory of an IDE integration target, then
 * validates that choice. The constructor lays out a label, a text field with a browse button, an
 * example path from the target and a filler, and pre-fills the field from a preference kept per
 * target. getSelectedDir reads the field and checks that it names an existing directory holding at
 * least one of the target's file names. Only then does it store the path back into that
 * preference, so this page opens on the last accepted directory for the same target.
 */
package com.alvero.ide;

import com.alvero.ProfilerConfig;
import com.alvero.settings.StringPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RichLabel;
import com.alvero.ui.Spacing;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.MacSupport;
import com.alvero.ui.StyledColor;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.SwingUtil;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;

class IdeDirectoryPage extends InstallPanel {
   private final JLabel directoryLabel;
   final ShortcutTextField directoryChooser;
   private final IdePluginInstaller ideTarget;
   /**
    * Preference keyed by the target's id, so each target remembers its own directory; the
    * constructor reads it and only a successful getSelectedDir writes it.
    */
   final StringPreference recentDirSetting;

   public IdeDirectoryPage(IdePluginInstaller target) {
      if (target == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.ideTarget = target;
         this.directoryChooser = new ShortcutTextField();
         // Fixes the preferred width at 350 pixels but keeps the field's own preferred height.
         this.directoryChooser.setPreferredSize(new Dimension(350, this.directoryChooser.getPreferredSize().height));
         this.directoryChooser.button.addActionListener((e) -> {
            FileChooserDialog dialog = new FileChooserDialog(ideTarget.getPluginDescriptor());

            // Targets that are a DirectoryIntegration ask for a plugin directory and all others
            // for an installation directory; only the dialog title differs.
            dialog.setDialogTitle(this.ideTarget instanceof DirectoryIntegration
               ? "Choose " + this.ideTarget.productName() + " Plugin Directory"
               : "Choose " + this.ideTarget.productName() + " Installation Directory");
            dialog.resetFilters();
            // The bundle setting is applied only when ProfilerConfig.isMacOs is set.
            if (ProfilerConfig.isMacOs) {
               MacSupport.allowBundleTraversal(dialog);
            }

            boolean choice = dialog.showOpenDialog("Choose");
            // The field is overwritten only when the dialog is confirmed; otherwise the typed or
            // remembered path stays.
            if (choice) {
               this.directoryChooser.setText(dialog.getSelectedFile().getAbsolutePath());
            }

         });
         this.add(this.directoryChooser, new LayoutConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL));
         this.recentDirSetting = new StringPreference("ide-integration.recent-dir." + target.getId());
         // Loaded before any user input, so the field opens on the last directory accepted for
         // this target.
         this.directoryChooser.setText(this.recentDirSetting.getValue());
         this.directoryLabel = SwingUtil.label(target.productName() + " installation _directory:", this.directoryChooser.textField);
         this.add(this.directoryLabel, new LayoutConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
         RichLabel richLabel = new RichLabel(CellKind.COMPONENT);
         richLabel.setFont(Fonts.getDefaultFont());
         richLabel.append("For example: " + target.getTargetDir(), StyledColor.SECONDARY);
         this.add(richLabel, new LayoutConstraints(0, 2, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(Spacing.toPixels(0.5D), 0, 0, 0)));
         // Grid rows run top to bottom: label at row 0, field at row 1, example at row 2, and this
         // empty filler at row 3, whose weights of 1.0 take the spare space so the other rows stay
         // at the top.
         this.add(new JLabel(""), new LayoutConstraints(0, 3, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
      }
   }

   @Override
   public File getSelectedDir() {
      String dir = this.directoryChooser.getText();
      // Checks run in order: empty text, then a path that is not an existing directory, then the
      // target's expected files; each failure throws a CleanupException carrying the message for
      // the user.
      if (dir.isEmpty()) {
         throw new CleanupException("Please specify IDE installation directory");
      } else if (!new File(dir).isDirectory()) {
         throw new CleanupException("The specified directory does not exist");
      } else {
         String[] fileNames = this.ideTarget.getFileNames();
         if (fileNames.length < 1) {
            Asserts.fail();
         }

         // Tries the target's file names in order and stops at the first that exists in the
         // directory; file is reset to null after each miss, so null after the loop means none of
         // them exist.
         File file = null;
         String[] candidates = fileNames;
         int count = candidates.length;

         for(int index = 0; index < count; ++index) {
            String name = candidates[index];
            file = (new File(dir, name)).getAbsoluteFile();
            if (file.exists()) {
               break;
            }

            file = null;
         }

         if (file == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.ideTarget.productName()).append(" installation directory is invalid:\n");
            // With one name the message names that file; with several it joins them, e.g. names a
            // and b under /x give "IDE executable does not exist (/x/a or /x/b)".
            if (fileNames.length == 1) {
               builder.append("File ");
               builder.append((new File(dir, fileNames[0])).getAbsoluteFile());
               builder.append(" does not exist");
            } else {
               builder.append("IDE executable does not exist (");

               for(int i = 0; i < fileNames.length; ++i) {
                  if (i > 0) {
                     builder.append(" or ");
                  }

                  builder.append((new File(dir, fileNames[i])).getAbsoluteFile());
               }

               builder.append(")");
            }

            throw new CleanupException(builder.toString());
         } else {
            // Saved only after every check passes, so an invalid entry never replaces the
            // remembered directory.
            this.recentDirSetting.setValue(dir);
            return new File(dir);
         }
      }
   }
}
