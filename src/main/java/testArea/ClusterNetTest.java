/*
 * Parses two five-taxon trees from bracket notation, passes them as an array to ClusterManager,
 * and prints the single tree its run returns, followed by a semicolon.
 */
package testArea;

import model.algorithms.clusterNetwork.ClusterManager;
import model.util.graph.MyPhyloTree;

public class ClusterNetTest {
    public static void main(String[] args) {
        String treeInput1 = "((e,d),(c,(a,b)))";
        String treeInput2 = "((e,(d,c)),(a,b))";
        
        MyPhyloTree t1 = new MyPhyloTree();
        t1.parseBracketNotation(treeInput1);
        MyPhyloTree t2 = new MyPhyloTree();
        t2.parseBracketNotation(treeInput2);
        
        MyPhyloTree[] gts = new MyPhyloTree[]{t1,t2};
        
        MyPhyloTree t = (new ClusterManager(gts)).run();
        System.out.println(t+";");
    }
}
