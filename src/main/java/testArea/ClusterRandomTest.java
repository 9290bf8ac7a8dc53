/*
 * Runs an endless randomized test that compares HybridManager output for two simulated trees with
 * one boolean constructor argument first true and then false. Each simulated pair is processed in
 * forward and in reversed order, and each order is computed three times. When the run with the
 * flag true returns fewer than 500 networks, each list is searched for networks with no isomorphic
 * partner in the other. The log of trees and run figures is printed on the first such network
 * found. A counter and a six-bucket histogram of the first run's network counts are printed every
 * 100 computations.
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

public class ClusterRandomTest {
    public static void main(String[] args) throws Exception {
        dirTest();
    }
    
    /**
     * There is no exit, so the method runs until the program is stopped or an exception escapes.
     * counter rises six times per simulated pair: two orders times three repetitions.
     */
    private static void dirTest() throws IOException {
        int counter = 0;
        int[] netCounter = new int[6];
        
        System.out.println(">Starting random test scenario...");
        while (true) {
            // Only the first element of the simulator result is used, and only its first two
            // entries are parsed as trees.
            Vector<String> newicks = new Plant_Simulator(10, 1, 2, 5, 2, 0.5,0.0,0.0).run().firstElement();

            for (int rev=0; rev<2; rev++) {
                MyPhyloTree t1 = new MyPhyloTree(); t1.parseBracketNotation(newicks.get(0));
                MyPhyloTree t2 = new MyPhyloTree(); t2.parseBracketNotation(newicks.get(1));
                // Shared taxa list: each leaf label of both trees once, plus rho, sorted in String
                // order, so both HybridTrees use the same ordering.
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
                taxaOrdering.add("rho");
                Collections.sort(taxaOrdering);
                
                HybridTree h1 = new HybridTree(t1, false, taxaOrdering);
                HybridTree h2 = new HybridTree(t2, false, taxaOrdering);
                HybridTree[] treesFwd = new HybridTree[] {h1,h2};
                HybridTree[] treesRev = new HybridTree[] {h2,h1};
                HybridTree[] trees = (rev==0) ? treesFwd : treesRev;
                
                // d repeats the whole computation and check three times on the same tree array,
                // and each pass is counted separately in the statistics.
                for (int d=0; d<3; d++) {
                    String log = "";
                    log = log.concat(">\n");
                    // The log lists t1 then t2 as parsed, whatever order rev gives the
                    // HybridManager.
                    log = log.concat(t1+";\n");
                    log = log.concat(t2+";\n");
                    Vector<Vector<MyPhyloTree>> nets = new Vector<>();
                    // The two runs differ only in the seventh constructor argument, k==0. It is
                    // true for the run stored at nets index 0 and false for index 1, while the
                    // eighth argument is fixed at 4.
                    for (int k=0; k<2; k++) {
                        MyNetPriorThreadPool pool = new MyNetPriorThreadPool();
                        HybridManager hybridManager = new HybridManager(trees, HybridManager.Computation.EDGE_NETWORK, 7, null, false, "",(k==0), 4,false);
                        hybridManager.run();

                        Vector<MyPhyloTree> networks = hybridManager.getNetworks();
                        log = log.concat(k+"-HNumber: "+hybridManager.getHybridNumber()+" #Networks: "+networks.size()+" #Clusters: "+hybridManager.getClusterSize()+"\n");
                        nets.add(networks);
                        pool.forceShutDown();
                    }

                    // Cross-checking runs only when the first run gave fewer than 500 networks;
                    // x=0 checks index 0 against index 1, and x=1 the reverse.
                    if (nets.size()==2 && nets.get(0).size()<500) {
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
                            
                            for (MyPhyloTree tt1 : nets.get(x)) {
                                SparseNetwork n1 = new SparseNetwork(tt1);
                                boolean found = false;
                                for (MyPhyloTree tt2 : nets.get(y)) {
                                    SparseNetwork n2 = new SparseNetwork(tt2);
                                    // Networks reported equal by equals are not taken as partners;
                                    // only an unequal network that passes NetworkIsomorphismCheck
                                    // ends the search.
                                    if (!n1.equals(n2)) {
                                        if (new NetworkIsomorphismCheck().run(n1, n2)) {
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                // The first unmatched network prints the log and ends this
                                // direction, so one pass can print the log twice.
                                if (!found) {
                                    System.out.println(log);
                                    break;
                                }
                            }
                        }
                    }
                    
                    // Statistics are printed before the increment, so the first print, at counter
                    // 0, shows all zeros.
                    if (counter%100==0) {
                        System.out.println("------------------------\nStatistics: "+counter);
                        for (int i : netCounter) {
                            System.out.print(i+"\t");
                        }
                        System.out.println("\n------------------------");
                    }
                    counter++;
                    // Buckets follow the first run's network count, with the same bounds as the
                    // three-tree test; for example, 480 networks land in netCounter[3] while 500
                    // land in netCounter[4].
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
