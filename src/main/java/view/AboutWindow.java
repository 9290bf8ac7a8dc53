/*
 * Shows an about screen: when the logo URL loads as an image, an undecorated modal dialog painting
 * that image, otherwise, once a view is set, a plain message box. showInfo starts a HidingThread
 * before making the dialog visible. The dialog then closes through hideInfo after ten seconds, on
 * a mouse click or on a key press, whichever comes first. hideInfo also interrupts the thread, so
 * a pending timeout ends early.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class represents the About-Window.
 * 
 */
public class AboutWindow
{
    /**
     * Stays null when the logo cannot be read, which switches showInfo to the message-box fallback
     * and turns hideInfo into a no-op.
     */
    private JDialog aboutDialog = null;
    private BufferedImage customLogo = null;
    
    private HidingThread thread;
    private View view;
    
    public AboutWindow(URL logo)
    {
        thread = new HidingThread();
        
        try
        {
            // ImageIO.read returns null when no reader handles the data and throws on I/O failure;
            // both cases leave customLogo null.
            customLogo = ImageIO.read(logo);
        }
        catch (Exception e)
        {
            System.err.println("Could not detect logo: " + logo);
        }
        
        if (customLogo != null)
        {
            // A null owner with application modality makes setVisible(true) block the calling
            // thread until the dialog is hidden again.
            aboutDialog = new JDialog((Dialog)null, Dialog.ModalityType.APPLICATION_MODAL);
            aboutDialog.setUndecorated(true);
            // The dialog gets exactly the image size, and the one-pixel gray border is drawn
            // inside that area.
            aboutDialog.setSize(customLogo.getWidth(), customLogo.getHeight());
                    
            JPanel image_panel = new JPanel();
            image_panel.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
            image_panel.setLayout(new BorderLayout());
            image_panel.add(new Component() {
    
                public void paint(Graphics gc)
                {
                    gc.setFont(new Font("Dialog", Font.PLAIN, 11));
                    // Transparent logo pixels are painted over the white background colour.
                    gc.drawImage(customLogo, 0, 0, Color.WHITE, this);
                    gc.setColor(Color.BLACK);
                }
            }, BorderLayout.CENTER);
    
            aboutDialog.getContentPane().setLayout(new BorderLayout());
            aboutDialog.getContentPane().add(image_panel, BorderLayout.CENTER);
    
            aboutDialog.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event)
                {
                    hideInfo();
                }
            });
    
            aboutDialog.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent event)
                {
                    hideInfo();
                }
            });
        }
    }
    
    public void showInfo()
    {
        if (aboutDialog != null)
        {
            // A fresh thread is needed on every call because a Thread can be started only once,
            // and it must start before setVisible, which blocks for this modal dialog.
            thread = new HidingThread();
            thread.start();
            aboutDialog.setAlwaysOnTop(true);
            aboutDialog.setVisible(true);
        }
        else if (view != null)
        {
            // show a screen window with the default about message of HYBROSCALE
            // which can only be closed manually by the user
            String text = "HYBROSCALE" + "\n" +
                          "by Alex Example" + "\n" +
                          "www.software.example/softwareservices/hybroscale";
            // An empty options array gives the dialog no buttons.
            JOptionPane.showOptionDialog(null, text, "About", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new Object[] {}, null);
        }
    }
    
    public void hideInfo()
    {
        if (aboutDialog != null)
        {
            aboutDialog.setVisible(false);
            // Ends the sleeping thread's wait early; the thread then calls hideInfo again, which
            // hides the already hidden dialog once more.
            thread.interrupt();
        }
    }
    
    /**
     * This class represents the hiding-thread which closes the About-Screen after a specific time.
     * 
     *
     */
    public class HidingThread extends Thread
    {
        public void run()
        {
            try
            {
                // Ten-second timeout; if run reaches its end without interruption, the dialog is
                // hidden by the call below.
                sleep(10000);
            }
            catch (InterruptedException e)
            {
                hideInfo();
            }
            
            hideInfo();
        }
    }
    
    /**
     * Centers the logo dialog on the view; a non-null view also enables the message-box fallback
     * in showInfo.
     */
    public void setView(View view)
    {
        this.view = view;
        if (aboutDialog != null)
            aboutDialog.setLocationRelativeTo(view);
    }
}
