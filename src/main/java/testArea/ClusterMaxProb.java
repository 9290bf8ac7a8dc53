/*
 * Loads phylogenetic trees from text files in ./MaxSets, builds networks for three of them with
 * HybridManager at k of 3 and then 4, and reports which networks of each result have no isomorphic
 * partner in the other. A table of file names to line-index pairs selects the files and the trees;
 * when that table is not empty, only listed files are read and only the listed pair is processed.
 * Each chosen trio becomes HybridTrees over one shared sorted taxa list. The two network lists are
 * then cross-checked in both directions with NetworkIsomorphismCheck, and all results go to
 * standard output.
 */
package testArea;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.algorithms.hybridOverlapping.model.cmpMinNetworks.NetworkIsomorphismCheck;
import model.algorithms.hybridOverlapping.model.parallelization.MyNetPriorThreadPool;
import model.algorithms.hybridOverlapping.model.treeObjects.HybridTree;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetEdge;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetwork;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class ClusterMaxProb {
    
    /**
     * Runs the directory comparison; command-line arguments are ignored.
     */
    public static void main(String[] args) throws Exception {
        dirTest();
    }
    
    /**
     * For each selected file, prints the trees, then the hybrid number, network count and cluster
     * size for k of 3 and 4, then up to ten networks per direction that were not matched. Throws
     * IOException when a selected file cannot be read. dir.listFiles() returns null when ./MaxSets
     * is missing or is not a directory, and the loop then fails with a NullPointerException.
     */
    private static void dirTest() throws IOException {
        // The id loop makes exactly one pass, with id 6, and id is not read inside it.
        for (int id=6; id<=6; id++) {
            Hashtable<String,Integer[]> testSets = new Hashtable<>();
            // Candidate index pairs: the first number is the line of the first tree and the second
            // is the line of the second tree, and the third tree is always the line after the
            // second.
            Integer p01[] = new Integer[]{0,1};
            Integer p02[] = new Integer[]{0,2};
            Integer p03[] = new Integer[]{0,3};
            Integer p12[] = new Integer[]{1,2};
            Integer p13[] = new Integer[]{1,3};
            Integer p23[] = new Integer[]{2,3};
            File dir = new File("./MaxSets");
                
            testSets.put("4.txt", p01);
            // b is true only for an empty table, which would process every file and every (i, j)
            // pair of the loops below; here it is false.
            boolean b = testSets.isEmpty();
            for (File f : dir.listFiles()) {
                if (b || testSets.containsKey(f.getName())) {
                    // rev runs once with the value 0, so only the forward tree order is used
                    // below.
                    for (int rev=0; rev<1; rev++) {
                        System.out.println(f.getAbsolutePath());
                        BufferedReader buf = new BufferedReader(new FileReader(f));
                        String line;
                        Vector<String> newicks = new Vector<>();
                        // Keeps at most the first five lines, one bracket-notation tree per line.
                        // A selected file needs at least j+2 lines, or newicks.get(j+1) throws
                        // ArrayIndexOutOfBoundsException.
                        while((line=buf.readLine())!= null) {
                            newicks.add(line);
                            if (newicks.size()==5)  break;
                        }
                        buf.close();
                        // Without the table, these loops would give only i=0 and j=1. With the
                        // table, i and j are overwritten from the table's pair, and the breaks at
                        // the end stop after that single pair.
                        for (int i=0; i<1; i++) {
                            for (int j=i+1; j<2; j++) { 
                                if (!b) {
                                    i = testSets.get(f.getName())[0];
                                    j = testSets.get(f.getName())[1];
                                }
                                MyPhyloTree t1 = new MyPhyloTree(); t1.parseBracketNotation(newicks.get(i));
                                MyPhyloTree t2 = new MyPhyloTree(); t2.parseBracketNotation(newicks.get(j));
                                MyPhyloTree t3 = new MyPhyloTree(); t3.parseBracketNotation(newicks.get(j+1));
                          
                                // Collects each leaf label of the three trees once, in order of
                                // first appearance; the contains check drops repeats.
                                Vector<String> taxaOrdering = new Vector<>();
                                for (MyNode v : t1.getLeaves()) {
                                    if (!taxaOrdering.contains(v.getLabel())) {
                                        taxaOrdering.add(v.getLabel());
                                    }
                                }
                                for (MyNode v : t2.getLeaves()) {
                                    if (!taxaOrdering.contains(v.getLabel())) {
                                        taxaOrdering.add(v.getLabel());
                                    }
                                }
                                for (MyNode v : t3.getLeaves()) {
                                    if (!taxaOrdering.contains(v.getLabel())) {
                                        taxaOrdering.add(v.getLabel());
                                    }
                                }
                                // rho is appended and the list is sorted in String order, so all
                                // three HybridTrees share one ordering; for leaves a, b and c the
                                // list becomes [a, b, c, rho].
                                taxaOrdering.add("rho");
                                Collections.sort(taxaOrdering);

                                HybridTree h1 = new HybridTree(t1, false, taxaOrdering);
                                HybridTree h2 = new HybridTree(t2, false, taxaOrdering);
                                HybridTree h3 = new HybridTree(t3, false, taxaOrdering);
                                
                                HybridTree[] treesFwd = new HybridTree[] {h1,h2,h3};
                                HybridTree[] treesRev = new HybridTree[] {h3,h2,h1};
                                // rev chooses between forward {h1,h2,h3} and reversed {h3,h2,h1};
                                // since rev is 0 here, the forward array is used.
                                HybridTree[] trees = (rev==0) ? treesFwd : treesRev;
                                for (HybridTree t : trees) {
                                    System.out.println(t+";");
                                }
                                for (int d=0; d<1; d++) {int k;
                                    Vector<Vector<MyPhyloTree>> nets = new Vector<>();
                                    // Two runs, k = 3 then k = 4, so nets holds the k=3 networks
                                    // at index 0 and the k=4 networks at index 1.
                                    for (k=3; k<5; k++) {
                                        // A new thread pool is made for each run and is shut down
                                        // with forceShutDown once that run's networks have been
                                        // read.
                                        MyNetPriorThreadPool pool = new MyNetPriorThreadPool();
                                        // Both runs pass identical arguments except k, which is
                                        // the eighth constructor argument.
                                        HybridManager hybridManager = new HybridManager(trees, HybridManager.Computation.EDGE_NETWORK, 7, null, false, "",false, k,false);
                                        hybridManager.run();

                                        Vector<MyPhyloTree> networks = hybridManager.getNetworks();
                                        System.out.println(k+"-HNumber: "+hybridManager.getHybridNumber()+" #Networks: "+networks.size()+" #Clusters: "+hybridManager.getClusterSize());
                                        nets.add(networks);
                                        pool.forceShutDown();
                                    }
                                    // With both runs stored, the lists are compared in each
                                    // direction: x=0 checks k=3 against k=4, x=1 the reverse, and
                                    // y is the other index.
                                    if (nets.size()==2) {
                                        for (int x=0; x<2; x++) {
                                            int y = (x==1) ? 0 : 1;

                                            for (MyPhyloTree tt : nets.get(x)) {
                                                SparseNetwork n = new SparseNetwork(tt);
                                                for (SparseNetEdge e : n.getEdges()) {
                                                    if (e.getIndices().size()==1 && e.getIndices().iterator().next()==0) {
                                                        e.getIndices().clear();
                                                        e.getIndices().add(1);
                                                    } else if (e.getIndices().size()==1 && e.getIndices().iterator().next()==1) {
                                                        e.getIndices().clear();
                                                        e.getIndices().add(0);
                                                    }
                                                }
                                            }
                                            
                                            int cnt = 0;
                                            System.out.println("Index: "+x);
                                            // The check is skipped when the k=3 list holds 1000 or
                                            // more networks, whichever direction x is. Every
                                            // network of one list may be tested against every
                                            // network of the other.
                                            if (nets.get(0).size()<1000) {
                                                outer:
                                                for (MyPhyloTree tt1 : nets.get(x)) {
                                                    SparseNetwork n1 = new SparseNetwork(tt1);
                                                    boolean found = false;
                                                    for (MyPhyloTree tt2 : nets.get(y)) {
                                                        SparseNetwork n2 = new SparseNetwork(tt2);
                                                        // A candidate counts as a match only when equals
                                                        // reports the two SparseNetworks as different and
                                                        // NetworkIsomorphismCheck.run returns true; the
                                                        // first such match ends the inner search.
                                                        if (!n1.equals(n2)) {
                                                            if (new NetworkIsomorphismCheck().run(n1, n2)) {
                                                                found = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    // The first ten unmatched networks are printed in
                                                    // bracket form. The eleventh prints >10 and leaves
                                                    // this direction through the outer label, so at most
                                                    // ten networks are listed per direction.
                                                    if (!found && cnt<10) {
                                                        System.out.println(tt1.toMyBracketString());
                                                        cnt++;
                                                    } else if (!found && cnt>=10) {
                                                        System.out.println(">10");
                                                        break outer;
                                                    }
                                                }
                                            } else {
                                                System.out.println("Size > 1000!!!");
                                            }

                                        }
                                    }
                                }
                                // With a table, processing stops after the one chosen pair: this
                                // break leaves the j loop, and the one below leaves the i loop.
                                if (!b) break;
                            }
                            if (!b) break;
                        }
                    }
                }
            }
        }
    }
}
