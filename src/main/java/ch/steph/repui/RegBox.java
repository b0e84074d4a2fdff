/*
 * Builds a modal registration dialog with a name field, a read-only test key from ToolData, a
 * subscription checkbox and nine key fields, all preloaded from the User properties. Document
 * listeners clean input as it is typed. Key fields are trimmed and cut to 8 characters. The name
 * keeps only characters from nameZeichen, up to 32, and the OK button is enabled only while the
 * cleaned name has more than four characters. OK writes the name and keys back to User properties
 * and hides the dialog, while Cancel, Escape and closing the window only hide it. The checkbox
 * locks the key fields and stores its state as LicFromNet at once, whether or not OK is pressed.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.rep.ToolData;
import ch.steph.util.Constants;
import ch.steph.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RegBox extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Whitelist used by name32FieldTextValueChanged: any name character not in this string, such
     * as an accented letter or a tab, is dropped from the name.
     */
    public static final String nameZeichen = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890 !\"#$%&'()*+,-./:;<=>?@[\\]_{}";

    private JTextField nameText;

    private JCheckBox aboBox;

    private JTextField key1Text;

    private JTextField key2Text;

    private JTextField key3Text;

    private JTextField key4Text;

    private JTextField key5Text;

    private JTextField key6Text;

    private JTextField key7Text;

    private JTextField key8Text;

    private JTextField key9Text;

    private JButton okButton;

    private JButton cancelButton;

    /**
     * Two hint lines, looked up when each dialog instance is created; the constructor shows each
     * one as its own centered, full-width row.
     */
    private String[] text = {StringResource.getString("reg_1"),
            StringResource.getString("reg_2") };

    public RegBox(JFrame frame) {
        // The second argument makes the dialog modal, so the caller's setVisible(true) blocks
        // until closeAction hides it again.
        super(frame, true);
        Log.write(4, this.getClass().getName(), "start");
        setTitle(StringResource.getString("reg_title") + " V" + Constants.getVersion());
        // One listener instance is attached to the dialog, the content pane, every text field and
        // both buttons, so Escape and Enter work whichever component has the focus.
        KeyListener kl = new KeyListener() {
            public void keyPressed(KeyEvent e) {
                Log.write(5, this.getClass().getName(), e.paramString());
                mainKeyPressed(e);
            }

            public void keyReleased(KeyEvent e) {
            }

            public void keyTyped(KeyEvent e) {
            }
        };
        this.getContentPane().addKeyListener(kl);
        this.addKeyListener(kl);
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // gbc is reused and changed for every component; GridBagLayout.setConstraints stores a
        // copy, so later changes to gbc only affect components registered after them.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 4.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        this.getContentPane().setLayout(gbl);

        // Hinweis
        for (String line : text) {
            JLabel hinweisLabel = new JLabel(line, JLabel.CENTER);
            gbl.setConstraints(hinweisLabel, gbc);
            this.getContentPane().add(hinweisLabel);
        }

        // Name
        JLabel temp = new JLabel(StringResource.getString("reg_name"));
        // A label with RELATIVE width takes the next-to-last cell, and the REMAINDER component
        // after it ends the row; the weights 1 and 3 share any extra width in a 1:3 ratio.
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        nameText = new JTextField(User.instance().getUserName());
        gbc.weightx = 3.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(nameText, gbc);
        this.getContentPane().add(nameText);
        nameText.addKeyListener(kl);

        // TestKey
        temp = new JLabel(StringResource.getString("reg_code"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        // The test key is shown only for reading and copying; it is never written back in
        // buttonOkAction.
        String testKey = ToolData.getTestKey();
        JTextField testKeyText = new JTextField(testKey);
        testKeyText.setEditable(false);
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(testKeyText, gbc);
        this.getContentPane().add(testKeyText);
        testKeyText.addKeyListener(kl);
        // The "..." label is given REMAINDER to close the row, and its weight of 2 lets it take
        // half of any spare width beside the label and field, which have weight 1 each.
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Read once and used twice: it sets the checkbox here and is passed to setAboBox at the
        // end of the constructor, after all key fields exist.
        boolean fromNet = User.instance().getProperty("LicFromNet", false);
        // Abo box
        temp = new JLabel(" Abonnement");
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        aboBox = new JCheckBox();
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(aboBox, gbc);
        this.getContentPane().add(aboBox);
        aboBox.setSelected(fromNet);
        // Each toggle updates field editability and stores LicFromNet right away, so the change
        // persists even if the dialog is then cancelled.
        aboBox.addActionListener(e -> setAboBox(aboBox.isSelected()));

        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel JREP
        temp = new JLabel(StringResource.getString("reg_key_jrep"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        // Property "Key" belongs to key1Text; an absent property gives an empty field through the
        // "" default.
        key1Text = new JTextField(User.instance().getProperty("Key", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(key1Text, gbc);
        this.getContentPane().add(key1Text);
        key1Text.addKeyListener(kl);
        // All three callbacks route to keyTextValueChanged, so typing, pasting and deleting are
        // all cleaned the same way.
        key1Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key1Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key1Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key1Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel MM
        temp = new JLabel(StringResource.getString("reg_key_mm"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        key2Text = new JTextField(User.instance().getProperty("Key2", ""));
        gbc.weightx = 1.0;
        // GridBagConstraints.REMAINDER is 0, so REMAINDER - 1 evaluates to -1, the value of
        // RELATIVE; the field is therefore not the last cell, and the "..." label ends the row.
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key2Text, gbc);
        this.getContentPane().add(key2Text);
        key2Text.addKeyListener(kl);
        key2Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key2Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key2Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key2Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel REP2
        temp = new JLabel(StringResource.getString("reg_key_rep2"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        key3Text = new JTextField(User.instance().getProperty("Key3", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key3Text, gbc);
        this.getContentPane().add(key3Text);
        key3Text.addKeyListener(kl);
        key3Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key3Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key3Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key3Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel MM2
        temp = new JLabel(StringResource.getString("reg_key_mm2"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        key4Text = new JTextField(User.instance().getProperty("Key4", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key4Text, gbc);
        this.getContentPane().add(key4Text);
        key4Text.addKeyListener(kl);
        key4Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key4Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key4Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key4Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel REP3
        temp = new JLabel(StringResource.getString("reg_key_rep3"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        // Field numbering does not follow row order: after key4Text (MM2) come key6 to key9, and
        // key5Text, the year key, is placed in the last key row.
        key6Text = new JTextField(User.instance().getProperty("Key6", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key6Text, gbc);
        this.getContentPane().add(key6Text);
        key6Text.addKeyListener(kl);
        key6Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key6Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key6Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key6Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel MM3
        temp = new JLabel(StringResource.getString("reg_key_mm3"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        key7Text = new JTextField(User.instance().getProperty("Key7", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key7Text, gbc);
        this.getContentPane().add(key7Text);
        key7Text.addKeyListener(kl);
        key7Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key7Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key7Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key7Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel REP4
        temp = new JLabel(StringResource.getString("reg_key_rep4"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        key8Text = new JTextField(User.instance().getProperty("Key8", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key8Text, gbc);
        this.getContentPane().add(key8Text);
        key8Text.addKeyListener(kl);
        key8Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key8Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key8Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key8Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Schlüssel MM4
        temp = new JLabel(StringResource.getString("reg_key_mm4"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        key9Text = new JTextField(User.instance().getProperty("Key9", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key9Text, gbc);
        this.getContentPane().add(key9Text);
        key9Text.addKeyListener(kl);
        key9Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key9Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key9Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key9Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // Jahresschlüssel
        temp = new JLabel(StringResource.getString("reg_key_year"));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);
        // Property "Key5" belongs to the year-key row, the last key row even though its number is
        // lower than those above it.
        key5Text = new JTextField(User.instance().getProperty("Key5", ""));
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER - 1;
        gbl.setConstraints(key5Text, gbc);
        this.getContentPane().add(key5Text);
        key5Text.addKeyListener(kl);
        key5Text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key5Text);
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key5Text);
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                keyTextValueChanged(key5Text);
            }
        });
        temp = new JLabel("...");
        gbc.weightx = 2.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(temp, gbc);
        this.getContentPane().add(temp);

        // OK-Button
        JPanel buttonArea = new JPanel();
        okButton = new JButton(StringResource.getString("button_ok"));
        // Pressing OK saves everything; the button is later enabled or disabled by nameTextChanged
        // depending on the name length.
        okButton.addActionListener(ae -> buttonOkAction());
        buttonArea.add(okButton);
        okButton.addKeyListener(kl);
        // Makes Enter in the root pane trigger OK; mainKeyPressed also handles Enter for the
        // components that carry the key listener.
        this.getRootPane().setDefaultButton(okButton);

        // Between
        buttonArea.add(new JLabel(StringResource.getString("button_between_small")));

        // cancel-button
        cancelButton = new JButton(StringResource.getString("button_cancel"));
        cancelButton.addActionListener(ae -> closeAction());
        buttonArea.add(cancelButton);
        cancelButton.addKeyListener(kl);
        gbc.weightx = 4.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(buttonArea, gbc);
        this.getContentPane().add(buttonArea);

        // This listener and the first nameTextChanged call come after okButton is created because
        // nameTextChanged enables or disables it; calling it earlier would dereference a null
        // okButton.
        nameText.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent arg0) {
                nameTextChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                nameTextChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent arg0) {
                nameTextChanged();
            }
        });
        // Sets the starting OK state from the preloaded user name; for example, a stored name
        // "Tom" (3 characters) leaves OK disabled.
        nameTextChanged();

        // pack fixes the dialog size, and the centering below relies on that size.
        pack();
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeAction();
            }
        });
        // Centers the dialog over its owner: with the owner at x=100 and width 800 and the dialog
        // 400 wide, x = 100 + (800 - 400) / 2 = 300; y is computed the same way.
        Rectangle rect = this.getParent().getBounds();
        Rectangle rect2 = this.getBounds();
        rect2.x = rect.x + (rect.width - rect2.width) / 2;
        rect2.y = rect.y + (rect.height - rect2.height) / 2;
        this.setBounds(rect2);

        // Applies the initial lock state to all nine key fields; it also writes the same
        // LicFromNet value back to the user properties.
        setAboBox(fromNet);
    }

    /**
     * Hold the field and text for the deferred setText in keyTextValueChanged; both fields are
     * shared by every key field and are overwritten by each correction.
     */
    private JTextField changeField;

    private String changeText;

    /**
     * Trims the key and keeps at most 8 characters; e.g. " ABCDEFGHIJ" trims to "ABCDEFGHIJ" (10
     * characters) and is cut to "ABCDEFGH". The correction is only scheduled when the text
     * actually changed, so the listener call caused by the corrected setText finds nothing to do
     * and the cycle stops.
     */
    protected void keyTextValueChanged(JTextField text) {
        String wert = text.getText();
        String temp = wert.trim();
        if (temp.length() > 8) {
            temp = temp.substring(0, 8);
        }
        if (!wert.equals(temp)) {
            changeField = text;
            changeText = temp;
            // A Swing document may not be changed from inside its own listener notification, so
            // the replacement text is set later on the event thread.
            SwingUtilities.invokeLater(() -> changeField.setText(changeText));
        }
    }

    protected void mainKeyPressed(KeyEvent e) {
        try {
            // Consumed events and combinations with Ctrl or Alt are ignored so they cannot close
            // or confirm the dialog.
            if (e.isConsumed() || e.isControlDown() || e.isAltDown()) {
                return;
            }
            // getKeyChar gives 27 for Escape and 10 for Enter, which match the VK_ESCAPE and
            // VK_ENTER codes; toUpperCase leaves both unchanged.
            char zeichen = Character.toUpperCase(e.getKeyChar());
            if (zeichen == KeyEvent.VK_ESCAPE) {
                e.consume();
                closeAction();
            }
            if (zeichen == KeyEvent.VK_ENTER) {
                e.consume();
                buttonOkAction();
            }
        } catch (Exception exc) {
            // Any failure during key handling is only logged, so the event is not passed further
            // as an exception.
            Log.write(2, this.getClass().getName(), "mainKey", exc);
        }
    }

    /**
     * A selected checkbox makes all nine key fields read-only; their text stays and is still saved
     * by buttonOkAction. The state is written to LicFromNet immediately, not when OK is pressed.
     */
    protected void setAboBox(boolean selected) {
        key1Text.setEditable(!selected);
        key2Text.setEditable(!selected);
        key3Text.setEditable(!selected);
        key4Text.setEditable(!selected);
        key5Text.setEditable(!selected);
        key6Text.setEditable(!selected);
        key7Text.setEditable(!selected);
        key8Text.setEditable(!selected);
        key9Text.setEditable(!selected);
        User.instance().setProperty("LicFromNet", selected);
    }

    /**
     * Writes the name and the nine keys to the same property names the constructor read them from
     * (Key, Key2 … Key9); the name goes to "Name", while the initial value came from
     * getUserName().
     */
    protected void buttonOkAction() {
        User.instance().setProperty("Name", nameText.getText());
        User.instance().setProperty("Key", key1Text.getText());
        User.instance().setProperty("Key2", key2Text.getText());
        User.instance().setProperty("Key3", key3Text.getText());
        User.instance().setProperty("Key4", key4Text.getText());
        User.instance().setProperty("Key5", key5Text.getText());
        User.instance().setProperty("Key6", key6Text.getText());
        User.instance().setProperty("Key7", key7Text.getText());
        User.instance().setProperty("Key8", key8Text.getText());
        User.instance().setProperty("Key9", key9Text.getText());
        closeAction();
    }

    /**
     * Only hides the dialog, which ends the modal wait of whoever showed it; nothing is written
     * back here.
     */
    protected void closeAction() {
        this.setVisible(false);
        Log.write(4, this.getClass().getName(), "end");
    }

    /**
     * Cleans the name as typed and updates the OK button at once using the cleaned text, even
     * before the deferred setText has run.
     */
    private void nameTextChanged() {
        String wert = nameText.getText();
        String temp = name32FieldTextValueChanged(wert);
        if (!wert.equals(temp)) {
            // The replacement is deferred because the document cannot be changed during its own
            // notification; the caret is moved to the end so typing continues after the last kept
            // character.
            SwingUtilities.invokeLater(() -> {
                nameText.setText(temp);
                nameText.setCaretPosition(temp.length());
            });
        }
        // OK needs at least 5 kept characters: "Anna" (4) disables it, "Annab" (5) enables it.
        okButton.setEnabled(temp.length() > 4);
    }

    /**
     * Returns the input with every character not in nameZeichen removed. The 32 limit counts input
     * positions, not kept characters: in a 40-character input only the first 32 are examined, and
     * any dropped ones among them make the result shorter than 32.
     */
    public static String name32FieldTextValueChanged(String wert) {
        try {
            StringBuilder temp = new StringBuilder();
            // Examples: "Müller AG" becomes "Mller AG" because ü is not in the whitelist; a null
            // input throws inside the try, and the catch returns "".
            for (int i = 0; i < wert.length() && i < 32; i++) {
                char zeichen = wert.charAt(i);
                // Each character is compared with every whitelist entry; a match appends it once
                // per matching entry, which is one append for this whitelist.
                for (int j = 0; j < nameZeichen.length(); j++) {
                    if (zeichen == nameZeichen.charAt(j)) {
                        temp.append(zeichen);
                    }
                }
            }
            return temp.toString();
        } catch (Exception e) {
            // Errors are only printed to the error stream; the caller then gets an empty name,
            // which keeps OK disabled in nameTextChanged.
            e.printStackTrace();
        }
        return "";
    }

}
