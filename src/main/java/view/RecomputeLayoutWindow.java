/*
 * A small always-on-top window that takes a runtime in seconds and counts it down after Start is
 * pressed. Start locks the field and buttons and launches a TimeThread, which writes the remaining
 * time into the field every second and finally calls resetButtons on the event thread. Each key
 * release in the field re-checks the text and switches Start on or off.
 */
package view;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class RecomputeLayoutWindow extends JFrame implements ActionListener, KeyListener{
	private JTextField textField;
	private JButton start;
	private JButton cancel;

	private View view;
	private TimeThread timeThread;
	/**
	 * Value parsed when Start was pressed; resetButtons writes it back into the field.
	 */
	private Double maxRuntime;

	/**
	 * Counts the runtime down in the background, one second per step.
	 *
	 */
	public class TimeThread extends SwingWorker<Integer, String> {
		
		private double runtime;
		
		
		public TimeThread(double runtime) {
			
			this.runtime = runtime;
			
		}
		
		@Override
		public Integer doInBackground() {
			
			try {
				double k = runtime;
				while(k>0) {
					Thread.sleep(1000);
					--k;
					// A fresh local is needed because the lambda can only capture effectively
					// final variables, and k keeps changing.
					String count = k+"";
					SwingUtilities.invokeLater(() -> textField.setText(count));
				}
				SwingUtilities.invokeLater(() -> resetButtons());
			}
			catch(InterruptedException e) {
				// the countdown was interrupted
				System.err.println("Computation of new Layout  canceled!");
				SwingUtilities.invokeLater(() -> {
					textField.setText("0.5");
					resetButtons();
				});
				return null;
			}
			
			return null;
		}
	}
	
	/**
	 * Constructor to create window element
	 * 
	 * @param view the view this window is placed relative to
	 */
	public RecomputeLayoutWindow(View view) {

		this.view = view;
		int width  = 170;
		int height = 110;

		setLocationRelativeTo(view);
		
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(2,2,2,2);
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridx = 0;
		gbc.gridy = 0;
		JLabel label = new JLabel("Runtime: ");
		label.setSize(width, 25);
		gbl.setConstraints(label, gbc);
		add(label);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		textField =  new JTextField();
		textField.setSize(width, 30);
		textField.setMaximumSize(new Dimension((int)(width*.6), 30));
		textField.addKeyListener(this);
		gbl.setConstraints(textField, gbc);
		add(textField);
		
		gbc.gridx = 1;
		gbc.gridy = 1;
		JLabel secLabel = new JLabel("seconds");
		secLabel.setHorizontalAlignment(SwingConstants.CENTER);
		secLabel.setPreferredSize(new Dimension((int)(width*.4), 25));
		gbl.setConstraints(secLabel, gbc);
		add(secLabel);
		
		gbc.gridx = 0;
		gbc.gridy = 2;
		start = new JButton("Start");		
		start.addActionListener(this);
		start.setMaximumSize(new Dimension(50, 25));
		gbl.setConstraints(start, gbc);
		add(start);

		gbc.gridx = 1;
		gbc.gridy = 2;		
		cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		cancel.setMaximumSize(new Dimension(50, 25));
		gbl.setConstraints(cancel, gbc);
		// Cancel stays disabled until a countdown starts.
		cancel.setEnabled(false);
		add(cancel);
		
		setResizable(false);
		setAlwaysOnTop(true);
		
		this.setSize(new Dimension(width,height));
		this.setPreferredSize(new Dimension(width, height));
		this.setMinimumSize(new Dimension(width, height));
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		this.setVisible(false);
		pack();

	}

	@Override
	public void setVisible(boolean b) {
		if(b) {
			textField.setText("0.5");
			textField.selectAll();
			start.setEnabled(true);
		}
		super.setVisible(b);
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		if(e.getSource().equals(this.start)) {
			
			// Locks the inputs so the runtime cannot change while the countdown runs; resetButtons
			// undoes this.
			cancel.setEnabled(true);
			start.setEnabled(false);
			textField.setEditable(false);

			doRefinement();
			
			maxRuntime = Double.parseDouble(textField.getText());
			timeThread = new TimeThread(maxRuntime);
			timeThread.execute();
		} 
		else if(e.getSource().equals(this.cancel)) {
		}

	}

	/**
	 * Undoes the locking done by Start and restores the runtime the countdown began with.
	 */
	public void resetButtons() {
		cancel.setEnabled(false);
		start.setEnabled(true);
		textField.setEditable(true);
		textField.setText(this.maxRuntime+"");
		textField.selectAll();
	}
	
	@Override
	public void keyReleased(KeyEvent e) {

		// A positive number enables Start and a non-number disables it; zero or a negative number
		// leaves Start as it was.
		String content = textField.getText();		
		try {
			double maxRuntime = Double.parseDouble(content);
			if(maxRuntime > 0) {
				start.setEnabled(true);
			}
		} catch(NumberFormatException ex) {
			start.setEnabled(false);
		}
		
		// Enter with Start enabled only calls doRefinement and does not start a countdown; Enter
		// with Start disabled restores 0.5.
		if(start.isEnabled() && e.getKeyCode() == KeyEvent.VK_ENTER) {
			doRefinement();
		}
		else if(!start.isEnabled() && e.getKeyCode() == KeyEvent.VK_ENTER) {
			textField.setText("0.5");
			textField.selectAll();
			start.setEnabled(true);
		}
	}

	private void doRefinement() {
		Double.valueOf(Double.parseDouble(textField.getText()));
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		
	}

	@Override
	public void keyPressed(KeyEvent e) {
		
	}
	
}
