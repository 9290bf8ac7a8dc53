package cmdLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import model.algorithms.rerooting.RerootByHNumber;
import model.util.graph.MyPhyloTree;
import model.util.parser.NewickChecker;

/**
 * This class is the connection between the model and the command line interface. It reads the input of the user
 * and generates a RerootByHNumber object, who manages the Algorithms and stores the results.
 */
public class RerootLauncher {
    /**
     * Runs the rerooting computation on the trees of a specific file that contains newick notations.
     */
    public RerootByHNumber run(File inputFile, int cores, String mode, boolean verbose) {

        try {

            // Reading and checking the lines end the process on bad input, so the parsing below
            // sees only checked strings.
            String[] multiTree = this.getMultiTreeStrings(inputFile);
            MyPhyloTree[] trees = new MyPhyloTree[multiTree.length];

            for (int i=0 ; i < multiTree.length; i++) {

                MyPhyloTree tree = new MyPhyloTree();
                tree.parseBracketNotation(multiTree[i]);
                trees[i] = tree;
            }

            //write the newick representation to the system output
            System.out.println("Input:");
            // The input is echoed to stdout even when "-o" is given.
            for (MyPhyloTree t : trees) System.out.println(t.toBracketString());
            if(verbose) System.out.println("------");

            RerootByHNumber manager = new RerootByHNumber(null, trees, cores, null, verbose);
            // The manager is returned straight after run, and the caller then reads its best tree
            // sets.
            manager.run();

            return manager;
        }
        catch (Exception e) {
            System.err.println("Error: There was an error during the execution of the algorithm.\n");
            System.exit(1);
            return null;
        }
    }


    //--------------------------
    // UTILITY
    //--------------------------

    private static String[] getMultiTreeStrings(File inputFile) {
        String content = getFileContent(inputFile);
        // split drops trailing empty strings, so the final newline adds no extra entry. Blank
        // lines in the middle are still checked.
        String[] treeStrings = content.split("\n");

        for(int i=0; i<treeStrings.length; i++) {
            treeStrings[i] = treeStrings[i].replace("\n","");
            NewickChecker checker = new NewickChecker();
            // The first line that fails the check ends the process before any tree is built.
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

            // readLine strips terminators, so each line is re-terminated with "\n" for the split
            // above.
            while( (line = reader.readLine()) != null ) {
                buff = buff.append(line+"\n");
            }
            reader.close();

            return buff.toString();
        } catch (Exception e) {
            System.err.print("Error: Can not parse file '"+file+"'!\n");
            System.exit(1);
            return null;
        }
    }

}
