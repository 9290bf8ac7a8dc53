package cmdLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.util.graph.MyPhyloTree;
import model.util.parser.NewickChecker;

/**
 * This class is the connection between the model and the command line interface. It reads the input of the user
 * and generates a HybridManager, who manages the Algorithms and stores the results.
 */
public class HybridLauncher {

    /**
     * Runs the computation of the hybridization number and or all hybridization networks on a specific file that contains newick notations.
     */
    public HybridManager run(File inputFile, int cores, String mode, boolean ub, boolean verbose) {

        // Only interruption is handled here, because read and parse failures already end the
        // process inside the helpers.
        try {

            //read input from file and convert into newick notation
            String[] multiTree = this.getMultiTreeStrings(inputFile);
            MyPhyloTree[] trees = new MyPhyloTree[multiTree.length];

            for (int i=0 ; i < multiTree.length; i++) {

                MyPhyloTree tree = new MyPhyloTree();
                tree.parseBracketNotation(multiTree[i]);
                trees[i] = tree;
            }

            //write input
            System.out.println("Input:");
            // The input is echoed to stdout even when "-o" is given.
            for (MyPhyloTree t : trees) System.out.println(t.toBracketString());
            if(verbose) System.out.println("------");

            //initialize Hybridmanager
            HybridManager.Computation compValue = mode.equals("hNet") ? HybridManager.Computation.EDGE_NETWORK : HybridManager.Computation.EDGE_NUMBER;
            // compValue is EDGE_NETWORK only for "hNet". Every other mode maps to EDGE_NUMBER.
            HybridManager manager = new HybridManager(trees, compValue, cores, null, ub, "", true, 4, verbose);
            manager.run();
            // join waits for the manager to finish, so the results are complete when it is
            // returned.
            manager.join();

            return manager;
        }catch (InterruptedException e) {
            System.err.println("Error: There was an error during the execution of the algorithm.\n");
            System.exit(1);
            // Never reached after System.exit, but the compiler requires a return.
            return null;
        }
    }


    //--------------------------
    // UTILITY
    //--------------------------


    private static String[] getMultiTreeStrings(File inputFile) {
        String content = getFileContent(inputFile);
        // split drops trailing empty strings, so the final newline adds no extra entry. Blank
        // lines in the middle stay and go to the checker.
        String[] treeStrings = content.split("\n");

        for(int i=0; i<treeStrings.length; i++) {
            treeStrings[i] = treeStrings[i].replace("\n","");
            NewickChecker checker = new NewickChecker();
            // All lines are checked before any tree is built, and the first invalid line ends the
            // process.
            if(!checker.checkString(treeStrings[i],-1)) {
                System.out.println("Can not parse newick string: "+treeStrings[i]+"!\n");
                System.exit(1);
            }
        }
        return treeStrings;
    }

    private static String getFileContent(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer buff = new StringBuffer();
            String line = "";

            // readLine strips the line terminator, so each line is re-terminated with "\n" to give
            // split a single separator.
            while( (line = reader.readLine()) != null ) {
                buff = buff.append(line+"\n");
            }
            reader.close();

            return buff.toString();
        } catch (Exception e) {
            System.err.print("Error: Can not parse file '"+file+"'!\n");
            // Any read failure ends the process, so callers never receive null.
            System.exit(1);
            return null;
        }
    }
}
