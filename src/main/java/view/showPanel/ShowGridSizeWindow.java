/*
 * Asks for a grid size typed as rows, "x", columns. Each key release revalidates the text and
 * enables OK only when it splits on "x" into exactly two integers. The OK button, or Enter on
 * valid text, calls submitGridSize, which parses the text, sends the size to ShowView and hides
 * the window. Each setVisible(true) resets the prompt.
 */
package view.showPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ShowGridSizeWindow extends JFrame implements ActionListener, KeyListener {

	private JTextField textField;
	private JButton ok;
	private ShowView view;
	
	public ShowGridSizeWindow(ShowView showView) {
		view = showView;
		
		int width = 300;
		int height = 100;
		// Centers the window on screen; on a 1920x1080 screen it is placed at (810, 490).
		setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-width/2,Toolkit.getDefaultToolkit().getScreenSize().height/2-height/2);
		
		setLayout(new BorderLayout());
		
		//North: label
		JLabel label = new JLabel("Enter Grid Size: ");
		label.setSize(width, 25);
		add(label,BorderLayout.NORTH);
		
		
		//Center: textField
		textField = new JTextField();
		textField.setSize(width,30);
		textField.setMaximumSize(new Dimension(width, 30));
		textField.addKeyListener(this);
		add(textField,BorderLayout.CENTER);
		
		//South: Button
		ok = new JButton("OK");
		ok.addActionListener(this);
		add(ok, BorderLayout.SOUTH);
		ok.setMaximumSize(new Dimension(100, 25));
		
		setTitle("Enter Grid Size!");
		setAlwaysOnTop(true);
		setSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Goes through the override below; hiding needs no reset, and the fields it would touch
		// already exist.
		setVisible(false);
		pack();
		
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			// The prompt text fails validation, so OK starts disabled; selecting it all lets the
			// first key typed replace it.
			textField.setText("[rows]x[columns]");
			textField.selectAll();
			ok.setEnabled(false);
		}
		super.setVisible(visible);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(ok)) {
			submitGridSize();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		String content = textField.getText();
		// "3x4" splits into two parts that parse, so OK is enabled. "3x" splits into one part
		// because split drops trailing empty strings. "x4" has an empty first part, which throws.
		// "3x4x5" has three parts.
		if (content.contains("x")) {
			String[] numbers = content.split("x");
			if (numbers.length == 2) {
				try {
					Integer.parseInt(numbers[0]);
					Integer.parseInt(numbers[1]);
					ok.setEnabled(true);
				} catch (NumberFormatException ex) {
					// no int numbers
					ok.setEnabled(false);
				}
			} else {
				// no valid grid size
				ok.setEnabled(false);
			}
		} else {
			// no valid grid size
			ok.setEnabled(false);
		}
		
		// Enter on invalid input resets the field instead of submitting.
		if (ok.isEnabled() && e.getKeyCode() == KeyEvent.VK_ENTER) {
			//pressed enter
			submitGridSize();
		} else if (!ok.isEnabled() && e.getKeyCode() == KeyEvent.VK_ENTER) {
			textField.setText("[rows]x[columns]");
			textField.selectAll();
		}
	}
	
	/**
	 * Reached only while OK is enabled, so both parts parse.
	 */
	private void submitGridSize() {
		String[] numbers = textField.getText().split("x");
		int rows = Integer.parseInt(numbers[0]);
		int columns = Integer.parseInt(numbers[1]);
		
		// The first number typed is rows, but columns is passed first; "2x3" calls
		// setNewGridSize(3, 2).
		view.setNewGridSize(columns, rows);
		
		setVisible(false);
	}
}
