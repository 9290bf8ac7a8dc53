/*
 * Runs an endless randomized comparison. Each round draws trees from Plant_Simulator, takes the
 * first three, and computes networks with HybridManager at k of 3 and 4, once in forward tree
 * order and once in reversed order. When the k=3 run returns fewer than 500 networks, the two
 * lists are cross-checked with NetworkIsomorphismCheck. The accumulated log of trees and run
 * figures is printed whenever a network has no isomorphic partner in the other list. A counter and
 * a six-bucket histogram of k=3 network counts are kept across rounds and printed every 100
 * computations.
 */
package testArea;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import model.algorithms.hybridOverlapping.model.HybridManager;
import model.algorithms.hybridOverlapping.model.cmpMinNetworks.NetworkIsomorphismCheck;
import model.algorithms.hybridOverlapping.model.parallelization.MyNetPriorThreadPool;
import model.algorithms.hybridOverlapping.model.treeObjects.HybridTree;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetEdge;
import model.algorithms.hybridOverlapping.model.treeObjects.SparseNetwork;
import model.algorithms.hybridOverlapping.simulation.Plant_Simulator;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

public class ClusterRandomMulTest {
    
    public static void main(String[] args) throws Exception {
        dirTest();
    }
    
    /**
     * The while loop has no exit, so the method runs until the program is stopped or an exception
     * escapes.
     */
    private static void dirTest() throws IOException {
        // counter counts computations, two per simulated set (one per tree order); netCounter
        // holds six buckets of the k=3 network count.
        int counter = 0;
        int[] netCounter = new int[6];
        
        System.out.println(">Starting random test scenario...");
        while (true) {
            // Only the first element of the simulator's result is used, and its entries 0 to 2
            // must hold the three trees.
            Vector<String> newicks = new Plant_Simulator(15, 1, 3, 5, 2, 0.5,0.0,0.0).run().firstElement();

            // rev 0 uses the order {h1,h2,h3} and rev 1 uses the reverse {h3,h2,h1}; the trees are
            // parsed again for each order.
            for (int rev=0; rev<2; rev++) {
                MyPhyloTree t1 = new MyPhyloTree(); t1.parseBracketNotation(newicks.get(0));
                MyPhyloTree t2 = new MyPhyloTree(); t2.parseBracketNotation(newicks.get(1));
                MyPhyloTree t3 = new MyPhyloTree(); t3.parseBracketNotation(newicks.get(2));
                
                // Each leaf label across all three trees is added once, then rho is appended and
                // the list is sorted, giving the three HybridTrees one shared taxa ordering.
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
                taxaOrdering.add("rho");
                Collections.sort(taxaOrdering);
                
                HybridTree h1 = new HybridTree(t1, false, taxaOrdering);
                HybridTree h2 = new HybridTree(t2, false, taxaOrdering);
                HybridTree h3 = new HybridTree(t3, false, taxaOrdering);
                
                HybridTree[] treesFwd = new HybridTree[] {h1,h2,h3};
                HybridTree[] treesRev = new HybridTree[] {h3,h2,h1};
                HybridTree[] trees = (rev==0) ? treesFwd : treesRev;
                
                // d makes one pass. log collects the ordered trees and the figures of both runs,
                // so the full record can be printed only when a mismatch turns up.
                for (int d=0; d<1; d++) {int k;
                    String log = "";
                    log = log.concat(">\n");
                    for (HybridTree t : trees) {
                        log = log.concat(t+";\n");
                    }
                    Vector<Vector<MyPhyloTree>> nets = new Vector<>();
                    // k=3 results go to nets index 0 and k=4 results to index 1; the pool is
                    // created for each run and forced down after its networks are taken.
                    for (k=3; k<5; k++) {
                        MyNetPriorThreadPool pool = new MyNetPriorThreadPool();
                        HybridManager hybridManager = new HybridManager(trees, HybridManager.Computation.EDGE_NETWORK, 7, null, false, "",false, k,false);
                        hybridManager.run();

                        Vector<MyPhyloTree> networks = hybridManager.getNetworks();
                        log = log.concat(k+"-HNumber: "+hybridManager.getHybridNumber()+" #Networks: "+networks.size()+" #Clusters: "+hybridManager.getClusterSize()+"\n");
                        nets.add(networks);
                        pool.forceShutDown();
                    }

                    // Cross-checking is skipped when the k=3 list has 500 or more networks, but
                    // the histogram below still counts that case.
                    if (nets.size()==2 && nets.get(0).size()<500) {
                        for (int x=0; x<2; x++) {
                            // y is the other index, so x=0 checks k=3 against k=4 and x=1 the
                            // reverse.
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
                            
                            for (MyPhyloTree tt1 : nets.get(x)) {
                                SparseNetwork n1 = new SparseNetwork(tt1);
                                boolean found = false;
                                // A partner must be unequal by equals and isomorphic by
                                // NetworkIsomorphismCheck; the first one found stops the search.
                                for (MyPhyloTree tt2 : nets.get(y)) {
                                    SparseNetwork n2 = new SparseNetwork(tt2);
                                    if (!n1.equals(n2)) {
                                        if (new NetworkIsomorphismCheck().run(n1, n2)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                // The first unmatched network prints the log and ends this
                                // direction. Both directions run, so the same log can be printed
                                // twice.
                                if (!found) {
                                    System.out.println(log);
                                    break;
                                }
                            }
                        }
                    }
                    
                    // Statistics are printed before counter is incremented, so the first print, at
                    // counter 0, shows all zeros.
                    if (counter%100==0) {
                        System.out.println("------------------------\nStatistics: "+counter);
                        for (int i : netCounter) {
                            System.out.print(i+"\t");
                        }
                        System.out.println("\n------------------------");
                    }
                    counter++;
                    // Buckets by k=3 network count are under 10, 10 to 49, 50 to 99, 100 to 499,
                    // 500 to 999, and 1000 or more; for example, 73 networks go to netCounter[2].
                    if (nets.get(0).size()<10) {
                        netCounter[0]++;
                    }
                    else if (nets.get(0).size()<50) {
                        netCounter[1]++;
                    }
                    else if (nets.get(0).size()<100) {
                        netCounter[2]++;
                    }
                    else if (nets.get(0).size()<500) {
                        netCounter[3]++;
                    }
                    else if (nets.get(0).size()<1000) {
                        netCounter[4]++;
                    }
                    else {
                        netCounter[5]++;
                    }
                }
            }
        }
    }
}
