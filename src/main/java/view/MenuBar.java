package view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu bar with File > Enter Tree and Help > About.
 */
public class MenuBar extends JMenuBar implements ActionListener{
	
	private static final long serialVersionUID = 1L;
	
	private JMenu file = new JMenu("File");
	private JMenu help;
	private JMenuItem enterTree, about;
	
	public MenuBar(){
		
		add(file);
		
		enterTree = new JMenuItem("Enter Tree");
		enterTree.addActionListener(this);
		file.add(enterTree);
		
		help = new JMenu("Help");
		add(help);
		
		about = new JMenuItem("About");
		about.addActionListener(this);
		help.add(about);
		
	}

	@Override
	public void actionPerformed(ActionEvent object) {
		if(object.getSource() == enterTree){
			// Each click creates a new NewickWindow, and no reference to it is kept here.
			new NewickWindow();
		}else if(object.getSource() == about){
			// About only writes a message to standard output.
			System.out.println("about wurde angeklickt");
		}
	}

}
