/*
 * Builds the web options tab: a version-check checkbox, a form password field, and a proxy
 * checkbox with host and port fields, all loaded from User properties. The form password is kept
 * encrypted through CryptHexService and decrypted only for display. saveOptions writes every value
 * back, encrypting the password and parsing the port as an integer.
 */
package ch.steph.repui;

import ch.steph.apputil.StringResource;
import ch.steph.apputil.User;
import ch.steph.util.CryptHexService;
import ch.steph.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog mit den einstellbaren Web-Paramtern
 *
 */
public class OptWeb extends JPanel {
	private static final long serialVersionUID = 1L;
	private JCheckBox checkVersion;
	private JCheckBox useProxy;
	private JTextField proxyHost;
	private JTextField proxyPort;
	private JPasswordField formPwd;
	
	public OptWeb(KeyListener parent) {
		Log.write(4, getClass().getName(), "start");
		addKeyListener(parent);
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints gc = new GridBagConstraints();
		// Most widgets sit in column 2 and the port in column 3; the blank labels in column 1 at
		// rows 1 and 4 serve as vertical spacers.
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0; gc.gridy=0;
		setLayout(g);
		checkVersion = new JCheckBox(StringResource.getString("option_web_checkversion"));
		checkVersion.setSelected(User.instance().getProperty("checkVersion", true));
		checkVersion.addKeyListener(parent);
		gc.gridx = 2;
		g.setConstraints(checkVersion, gc);
		add(checkVersion);
		JLabel l = new JLabel(" ");
		gc.gridx = 1; gc.gridy=1;
		g.setConstraints(l, gc);
		add(l);
		l = new JLabel(StringResource.getString("option_form_pw"));
		gc.gridx = 2; gc.gridy=2;
		g.setConstraints(l, gc);
		add(l);
		
		// An empty property, or a value that fails to decrypt, shows the text "form" instead.
		String formPw = User.instance().getProperty("FormPassword", "");
		if (formPw.length() == 0)
			formPw = "form";
		else
			try {
				// The key string here must match the one in saveOptions, or stored passwords
				// cannot be read back.
				formPw = CryptHexService.getInstance("FORM_CRYPT_KEY_PLACEHOLDER").decryptFromString(formPw);
			} catch (Exception e) {
				formPw = "form";
			}
		formPwd = new JPasswordField(formPw, 24);
		gc.gridx = 2; gc.gridy=3;
		g.setConstraints(formPwd, gc);
		formPwd.addKeyListener(parent);
		add(formPwd);
		l = new JLabel(" ");
		gc.gridx = 1; gc.gridy=4;
		g.setConstraints(l, gc);
		add(l);
		useProxy = new JCheckBox(StringResource.getString("option_web_useproxy"));
		useProxy.setSelected(User.instance().getProperty("UseProxy", false));
		useProxy.addKeyListener(parent);
		gc.gridx = 2; gc.gridy=5;
		g.setConstraints(useProxy, gc);
		add(useProxy);
		l = new JLabel(StringResource.getString("option_web_proxyhost"));
		gc.gridx = 2; gc.gridy=6;
		g.setConstraints(l, gc);
		add(l);
		l = new JLabel(StringResource.getString("option_web_proxyport"));
		gc.gridx = 3; gc.gridy=6;
		g.setConstraints(l, gc);
		add(l);

		proxyHost = new JTextField(User.instance().getProperty("ProxyHost", ""), 24);
		gc.gridx = 2; gc.gridy=7;
		g.setConstraints(proxyHost, gc);
		proxyHost.addKeyListener(parent);
		add(proxyHost);
		// The port is kept as an int with default 8080 and turned into text for the field.
		proxyPort = new JTextField(""+User.instance().getProperty("ProxyPort", 8080), 6);
		gc.gridx = 3; gc.gridy=7;
		g.setConstraints(proxyPort, gc);
		proxyPort.addKeyListener(parent);
		add(proxyPort);
	}

	/**
	 * Speichert die Änderungen
	 */
	protected void saveOptions() {
		User.instance().setProperty("checkVersion", checkVersion.isSelected());
		String pw = new String(formPwd.getPassword());
		// If encryption throws, FormPassword is not written at all and the earlier stored value
		// stays.
		try {
			pw = CryptHexService.getInstance("FORM_CRYPT_KEY_PLACEHOLDER").encryptAsString(pw);
			User.instance().setProperty("FormPassword", pw);
		} catch (Exception e) {
		}
		User.instance().setProperty("UseProxy", useProxy.isSelected());
		User.instance().setProperty("ProxyHost", proxyHost.getText());
		// Integer.parseInt does not trim, so "abc" or "8080 " with a trailing space both save
		// 8080.
		int p=8080;
		try {
			p = Integer.parseInt(proxyPort.getText());
		} catch (Exception e) { }
		User.instance().setProperty("ProxyPort", p);
	}
}
