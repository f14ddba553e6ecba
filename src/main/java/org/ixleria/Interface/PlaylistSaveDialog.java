/*
 * Asks the user where to save the current playlist and returns the choice as a PlaylistSave value.
 * getVerdict builds the dialog, starts a background thread that only sleeps in a loop, and shows
 * the modal window. After the window closes, it joins that thread and then reads the output fields
 * Local, Service and Name. The Interact listener writes those fields when Save passes its checks,
 * or when the user cancels or closes the window; each of those paths clears Process, interrupts
 * the thread and disposes the dialog. Widgets are built lazily by getters that create each
 * component once and return the cached instance afterwards.
 */
package org.ixleria.Interface;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.ixleria.Listener.WindowSizeListener;
import org.ixleria.Lyra;
import org.ixleria.Widgets.RapidDialog;
import org.ixleria.Widgets.RegexConstrainedDocument;
import org.ixleria.Widgets.ResizeIcon;

/**
 * Runnable only so the keep-alive thread started by getVerdict can run the wait loop in run().
 */
public class PlaylistSaveDialog
    extends JDialog
    implements Runnable {

    private static final long serialVersionUID = 1L;

    private JPanel              jContentPane  = null;
    private JPanel              panelMessage  = null;
    private JLabel              iconMessage   = null;
    private JTextArea           areaMessage   = null;
    private JPanel              panelOptions  = null;
    private JPanel              panelSelect   = null;
    private JPanel              panelName     = null;
    private JTextField          fieldName     = null;
    private JPanel              panelLocal    = null;
    private JRadioButton        radioLocal    = null;
    private JLabel              labelLocal    = null;
    private JPanel              panelRemote   = null;
    private JRadioButton        radioRemote   = null;
    private JLabel              labelRemote   = null;
    private JPanel              panelService  = null;
    private JLabel              labelService  = null;
    private JCheckBox           checkService  = null;
    private JPanel              panelCommand  = null;
    private JButton             buttonSave    = null;
    private JButton             buttonCancel  = null;
    private JPanel              panelStatus   = null;
    private JLabel              iconResize    = null;

    /**
     * Names already saved locally; a local save under a name in this set is refused.
     */
    private Set<String>         myLocal;                 // Local playlists
    /**
     * Names already available remotely; a remote save under a name in this set is refused.
     */
    private Set<String>         myRemote;                // Remotely available playlists
    /**
     * Maps message keys to display text; the title, labels, button captions and failure notice are
     * all looked up here.
     */
    private Map<String, String> Lang;                    // Language statements
    /**
     * When true, the options panel also shows the service checkbox and its state is reported in
     * Service.
     */
    private boolean             Integrate;               // Integrate service
    private Interact            Interface;               // Listener
    /**
     * Local, Service and Name are the results read by getPlaylistSave after the dialog closes; a
     * null Name marks a cancel.
     */
    private boolean             Local;                   // Output flag
    private boolean             Service;                 // Output flag
    private String              Name;                    // Output value

    /**
     * Keeps run() looping; it must be set false before the thread is interrupted, or the loop
     * would simply sleep again.
     */
    private boolean             Process       = true;    // Processing control
    private Thread              myThread;                // Thread holder
    /**
     * Refers to this dialog so the Interact inner listener can hide and dispose it.
     */
    private JDialog             myFrame;                 // Window holder

    /**
     * Builds the dialog with built-in English text only, leaving the playlist sets, integration
     * flag and listener unset.
     */
    private PlaylistSaveDialog(Frame owner) {

        super(owner);

        Lang = new HashMap<String, String>() {

            {
                put("Playlist.Window.Title", "Save the current playlist to...");
                put("Playlist.Area.Message", "This message is used to notify users that they are saving their playlist.");
                put("Playlist.Option.Remote", "Available through host");
                put("Playlist.Option.Local", "Make available locally only");
                put("Button.Cancel", "Cancel");
                put("Button.Save", "Accept");
            }
        };
        myFrame = this;
        initDialog(owner);
    }

    /**
     * Interface must be created before initDialog, since initDialog and the button getters
     * register it as a listener.
     */
    private PlaylistSaveDialog(Map<String, String> lang, Set<String> local, Set<String> remote, boolean integrate, Frame owner) {

        super(owner);
        Lang = lang;
        Integrate = integrate;
        myRemote = remote;
        myLocal = local;
        myFrame = this;
        Interface = new Interact();
        initDialog(owner);
    }

    /**
     * Blocks the caller until the user decides. setVisible(true) on the modal dialog does not
     * return until the dialog is hidden, and join then waits for the keep-alive thread, which ends
     * once Process is false and its sleep is interrupted.
     */
    public static PlaylistSave getVerdict(Map<String, String> lang, Set<String> local, Set<String> remote, boolean integrate, Frame owner) {

        PlaylistSaveDialog psd = new PlaylistSaveDialog(lang, local, remote, integrate, owner);
        psd.myThread = new Thread(psd);
        psd.myThread.start();
        psd.setVisible(true);

        // If the calling thread is interrupted while waiting, the verdict is returned as it
        // stands.
        try {
            psd.myThread.join();
        } catch (InterruptedException e) {
        }

        return psd.getPlaylistSave();
    }

    /**
     * Same as the full form with integration off, so no service checkbox is shown and Service is
     * always false.
     */
    public static PlaylistSave getVerdict(Map<String, String> lang, Set<String> local, Set<String> remote, Frame owner) {

        return getVerdict(lang, local, remote, false, owner);
    }

    /**
     * On cancel this yields local false, service false and a null name, so isRemote also reports
     * true; only the null name tells a cancel apart.
     */
    private PlaylistSave getPlaylistSave() {

        return new PlaylistSave(Local, Service, Name);
    }

    /**
     * Inner class holding the verdict: whether the save is local, whether it goes to the service,
     * and the chosen name.
     */
    public class PlaylistSave {

        private boolean myLocal;
        private boolean myService;
        private String  myName;

        public PlaylistSave() {}

        public PlaylistSave(boolean local, boolean service, String name) {

            myLocal = local;
            myName = name;
            myService = service;
        }

        public PlaylistSave(boolean local, String name) {

            myLocal = local;
            myName = name;
            myService = false;
        }

        public void setLocal(boolean local) {

            myLocal = local;
        }

        public void setService(boolean Save) {

            myService = Save;
        }

        public boolean getLocal() {

            return myLocal;
        }

        public boolean getService() {

            return myService;
        }

        public void setName(String name) {

            myName = name;
        }

        public String getName() {

            return myName;
        }

        /**
         * isLocal repeats getLocal; isRemote below is its negation, so exactly one of the two is
         * true.
         */
        public boolean isLocal() {

            return myLocal;
        }

        public boolean isService() {

            return myService;
        }

        public boolean isRemote() {

            return !myLocal;
        }
    }

    /**
     * Sleeps five minutes at a time (300000 ms) until Process is cleared; the interrupt from
     * Interact cuts the current sleep short so the thread ends promptly.
     */
    public void run() {

        while (Process) {

            try {
                Thread.sleep(300000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Order matters: the content pane must be set before pack sizes the window, and pack must run
     * before setLocationRelativeTo centres it on the owner.
     */
    private void initDialog(Frame owner) {

        setTitle(Lang.get("Playlist.Window.Title"));
        setModal(true);
        setIconImage(Constants.getIcon());
        setContentPane(getJContentPane());
        pack();
        setLocationRelativeTo(owner);
        addWindowListener(Interface);
    }

    private JPanel getJContentPane() {

        if (jContentPane == null) {
            jContentPane = new JPanel();
            // Calling the getter again here is harmless, since the field was assigned just above
            // and the cached panel is returned.
            jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
            jContentPane.add(Box.createVerticalStrut(Constants.getSectionGap()));
            jContentPane.add(getPanelMessage(), null);
            jContentPane.add(Box.createVerticalStrut(Constants.getSectionGap()));
            jContentPane.add(getPanelOptions(), null);
            jContentPane.add(Box.createVerticalStrut(Constants.getSectionGap()));
            jContentPane.add(getPanelCommand(), null);
            jContentPane.add(getPanelStatus(), null);
        }
        return jContentPane;
    }

    private JPanel getPanelMessage() {

        if (panelMessage == null) {
            panelMessage = new JPanel();
            panelMessage.setLayout(new BoxLayout(getPanelMessage(), BoxLayout.X_AXIS));
            panelMessage.add(Box.createHorizontalStrut(Constants.getSectionGap()));
            panelMessage.add(getIconMessage(), null);
            panelMessage.add(Box.createHorizontalStrut(Constants.getSectionGap()));
            panelMessage.add(getAreaMessage(), null);
            panelMessage.add(Box.createHorizontalStrut(Constants.getSectionGap()));
        }
        return panelMessage;
    }

    private JTextArea getAreaMessage() {

        if (areaMessage == null) {
            areaMessage = new JTextArea();
            areaMessage.setText(Lang.get("Playlist.Area.Message"));
            areaMessage.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            areaMessage.setMargin(new Insets(2, 2, 2, 2));
            // A fully transparent background together with setOpaque(false) lets the panel show
            // through, so the text area reads like a label.
            areaMessage.setBackground(new Color(0, 0, 0, 0));
            areaMessage.setOpaque(false);
            areaMessage.setEditable(false);
            // Borrows the default label font so the message matches the other label text.
            areaMessage.setFont(new JLabel().getFont());
            // Sets the row count to the number of lines in the message text, so a message without
            // line breaks gets one row.
            areaMessage.setRows(areaMessage.getLineCount());
        }
        return areaMessage;
    }

    private JPanel getPanelOptions() {

        if (panelOptions == null) {
            panelOptions = new JPanel();
            panelOptions.setLayout(new BoxLayout(getPanelOptions(), BoxLayout.Y_AXIS));
            panelOptions.add(getPanelName(), null);
            // With integration, the radio rows go inside panelSelect beside the service checkbox;
            // otherwise they are stacked directly under the name field.
            if (Integrate) {
                panelOptions.add(getPanelSelect());
            } else {
                panelOptions.add(getPanelLocal(), null);
                panelOptions.add(getPanelRemote(), null);
            }
            // The group makes the two radio buttons mutually exclusive, so the save handler sees
            // exactly one of them selected.
            ButtonGroup group = new ButtonGroup();
            group.add(getRadioLocal());
            group.add(getRadioRemote());
        }
        return panelOptions;
    }

    private JPanel getPanelSelect() {

        if (panelSelect == null) {
            // The left column holds the two radio rows, and the right column holds the checkbox
            // with glue beneath it so it stays at the top.
            JPanel panelRadio = new JPanel();
            panelRadio.setLayout(new BoxLayout(panelRadio, BoxLayout.Y_AXIS));
            panelRadio.add(getPanelLocal(), null);
            panelRadio.add(getPanelRemote(), null);
            JPanel panelCheck = new JPanel();
            panelCheck.setLayout(new BoxLayout(panelCheck, BoxLayout.Y_AXIS));
            panelCheck.add(getPanelService(), null);
            panelCheck.add(Box.createVerticalGlue(), null);
            panelSelect = new JPanel();
            panelSelect.setLayout(new BoxLayout(getPanelSelect(), BoxLayout.X_AXIS));
            panelSelect.add(panelRadio);
            panelSelect.add(panelCheck);
        }
        return panelSelect;
    }

    private JRadioButton getRadioLocal() {

        if (radioLocal == null) {
            radioLocal = new JRadioButton();
            // Local is the default choice; remote starts unselected.
            radioLocal.setSelected(true);
            radioLocal.setName("PLAYLIST.LOCAL");
        }
        return radioLocal;
    }

    private JRadioButton getRadioRemote() {

        if (radioRemote == null) {
            radioRemote = new JRadioButton();
            radioRemote.setSelected(false);
            radioRemote.setName("PLAYLIST.REMOTE");
        }
        return radioRemote;
    }

    private JCheckBox getCheckService() {

        if (checkService == null) {
            checkService = new JCheckBox();
            // The service box starts checked, but its value is used only when Integrate is true.
            checkService.setSelected(true);
            checkService.setName("PLAYLIST.LASTDOTFM");
        }
        return checkService;
    }

    private JLabel getLabelService() {

        if (labelService == null) {
            labelService = new JLabel();
            labelService.setText(Lang.get("Playlist.Option.Service"));
            labelService.setLabelFor(getCheckService());
        }
        return labelService;
    }

    private JPanel getPanelService() {

        if (panelService == null) {
            panelService = new JPanel();
            panelService.setLayout(new BoxLayout(getPanelService(), BoxLayout.X_AXIS));
            panelService.add(getCheckService(), null);
            panelService.add(getLabelService(), null);
            panelService.add(Box.createHorizontalGlue());
        }
        return panelService;
    }

    private JPanel getPanelCommand() {

        if (panelCommand == null) {
            panelCommand = new JPanel();
            panelCommand.setLayout(new BoxLayout(getPanelCommand(), BoxLayout.X_AXIS));
            panelCommand.add(Box.createHorizontalGlue());
            panelCommand.add(getButtonSave(), null);
            panelCommand.add(Box.createHorizontalStrut(Constants.getNormalGap()));
            panelCommand.add(getButtonCancel(), null);
            panelCommand.add(Box.createHorizontalGlue());
        }
        return panelCommand;
    }

    private JButton getButtonSave() {

        if (buttonSave == null) {
            buttonSave = new JButton();
            buttonSave.setText(Lang.get("Button.Save"));
            buttonSave.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Accept")));
            buttonSave.setName("PLAYLIST.SAVE");
            buttonSave.addActionListener(Interface);
        }
        return buttonSave;
    }

    private JButton getButtonCancel() {

        if (buttonCancel == null) {
            buttonCancel = new JButton();
            buttonCancel.setText(Lang.get("Button.Cancel"));
            buttonCancel.setIcon(new ImageIcon(Lyra.getIconByMap("Button-Cancel")));
            buttonCancel.setName("PLAYLIST.CANCEL");
            buttonCancel.addActionListener(Interface);
        }
        return buttonCancel;
    }

    private JTextField getFieldName() {

        if (fieldName == null) {
            // The pattern's quantifier caps the name at 45 characters from the listed set; the
            // field is 30 columns wide.
            RegexConstrainedDocument doc = new RegexConstrainedDocument("^[\\w-. ]{0,45}$");
            fieldName = new JTextField(doc, "", 30);
            fieldName.setName("PLAYLIST.NAME");
        }
        return fieldName;
    }

    private JPanel getPanelLocal() {

        if (panelLocal == null) {
            panelLocal = new JPanel();
            panelLocal.setLayout(new BoxLayout(getPanelLocal(), BoxLayout.X_AXIS));
            // Indents the row by the question icon's width plus the indent gap, so the radio lines
            // sit to the right of the icon column.
            panelLocal.add(Box.createHorizontalStrut(getIconMessage().getIcon().getIconWidth() + Constants.getIndentGap()));
            panelLocal.add(getRadioLocal(), null);
            panelLocal.add(getLabelLocal(), null);
            panelLocal.add(Box.createHorizontalGlue());
        }
        return panelLocal;
    }

    private JPanel getPanelRemote() {

        if (panelRemote == null) {
            panelRemote = new JPanel();
            panelRemote.setLayout(new BoxLayout(getPanelRemote(), BoxLayout.X_AXIS));
            panelRemote.add(Box.createHorizontalStrut(getIconMessage().getIcon().getIconWidth() + Constants.getIndentGap()));
            panelRemote.add(getRadioRemote(), null);
            panelRemote.add(getLabelRemote(), null);
            panelRemote.add(Box.createHorizontalGlue());
        }
        return panelRemote;
    }

    private JPanel getPanelName() {

        if (panelName == null) {
            panelName = new JPanel();
            panelName.setLayout(new BoxLayout(getPanelName(), BoxLayout.X_AXIS));
            // The name field starts after the icon width plus a section gap, with another section
            // gap at its right edge.
            panelName.add(Box.createHorizontalStrut(getIconMessage().getIcon().getIconWidth() + Constants.getSectionGap()));
            panelName.add(getFieldName(), null);
            panelName.add(Box.createHorizontalStrut(Constants.getSectionGap()));
        }
        return panelName;
    }

    private JLabel getIconMessage() {

        if (iconMessage == null) {
            iconMessage = new JLabel();
            iconMessage.setIcon(new ImageIcon(Lyra.getIconByMap("Prompt-Question")));
        }
        return iconMessage;
    }

    private JLabel getLabelRemote() {

        if (labelRemote == null) {
            labelRemote = new JLabel();
            labelRemote.setText(Lang.get("Playlist.Option.Remote"));
            labelRemote.setLabelFor(getRadioRemote());
        }
        return labelRemote;
    }

    private JLabel getLabelLocal() {

        if (labelLocal == null) {
            labelLocal = new JLabel();
            labelLocal.setText(Lang.get("Playlist.Option.Local"));
            labelLocal.setLabelFor(getRadioLocal());
        }
        return labelLocal;
    }

    private JPanel getPanelStatus() {

        if (panelStatus == null) {
            panelStatus = new JPanel();
            panelStatus.setLayout(new BoxLayout(getPanelStatus(), BoxLayout.X_AXIS));
            panelStatus.add(Box.createHorizontalGlue());
            panelStatus.add(getIconResize(), null);
        }
        return panelStatus;
    }

    /**
     * Resize grip at the right end of the bottom row; the WindowSizeListener bound to this dialog
     * receives both clicks and drags on it.
     */
    private JLabel getIconResize() {

        if (iconResize == null) {
            iconResize = new JLabel(new ResizeIcon());
            iconResize.setOpaque(false);
            WindowSizeListener sizer = new WindowSizeListener(this);
            iconResize.addMouseListener(sizer);
            iconResize.addMouseMotionListener(sizer);
        }
        return iconResize;
    }

    /**
     * A single listener serves both buttons and the window; it is created in the constructor
     * before any component registers it.
     */
    private class Interact
        implements ActionListener, WindowListener {

        public Interact() {}

        public void actionPerformed(ActionEvent evt) {

            // Buttons are told apart by component name, so Save and Cancel must keep the distinct
            // names PLAYLIST.SAVE and PLAYLIST.CANCEL.
            if (evt.getSource() instanceof JButton) {
                JButton source = (JButton) evt.getSource();
                // Save succeeds only when the name is longer than four characters and is not
                // already in the set for the chosen store. For example, "Mix1" fails on length,
                // while "Road Trip" with Remote selected and absent from myRemote gives Local
                // false. If Remote is selected and the name already exists remotely, the local
                // branch is skipped because Local is unselected.
                if (source.getName().equals(getButtonSave().getName())) {
                    // Process save request.
                    if (getFieldName().getText().toString().length() > 4) {
                        Name = getFieldName().getText().toString();
                        boolean matched = true;
                        if (getRadioRemote().isSelected() && !myRemote.contains(Name)) {
                            Local = false;
                        } else if (getRadioLocal().isSelected() && !myLocal.contains(Name)) {
                            Local = true;
                        } else {
                            // A name already in the chosen store is refused below.
                            matched = false;
                        }
                        if (matched) {
                        // Service follows the checkbox only in integrated mode; otherwise it is
                        // forced false.
                        Service = Integrate ? getCheckService().isSelected() : false;
                        // Clearing Process before the interrupt lets run() see it when it wakes;
                        // hiding and disposing then let the modal setVisible in getVerdict return.
                        Process = false;
                        myThread.interrupt();
                        myFrame.setVisible(false);
                        myFrame.dispose();
                        return;
                        }
                    }
                } else if (source.getName().equals(getButtonCancel().getName())) {
                    // Process cancel request.
                    Process = false;
                    // A null name is the signal to callers that nothing should be saved.
                    Name = null;
                    myThread.interrupt();
                    myFrame.setVisible(false);
                    myFrame.dispose();
                    return;
                }
                // Present errors, if found.
                RapidDialog rd = new RapidDialog(Lang);
                rd.noticeFail(myFrame, Lang.get("Playlist.Message.Fail"));
                getFieldName().setText("");
            }
        }

        public void windowActivated(WindowEvent e) {}

        public void windowClosed(WindowEvent e) {}

        /**
         * Without this, closing the window would leave Process true and the keep-alive thread
         * running, so join in getVerdict would not return.
         */
        public void windowClosing(WindowEvent e) {

            // Handle the window close event as the cancel button.
            Process = false;
            Name = null;
            myThread.interrupt();
            myFrame.setVisible(false);
            myFrame.dispose();
        }

        public void windowDeactivated(WindowEvent e) {}

        public void windowDeiconified(WindowEvent e) {}

        public void windowIconified(WindowEvent e) {}

        public void windowOpened(WindowEvent e) {}
    }
}
