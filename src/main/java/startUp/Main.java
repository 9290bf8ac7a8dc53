package startUp;

/**
 * Starts the program: with arguments the command line, without arguments the window.
 */
public class Main {

	public static void main(String[] args) {
	}

}
