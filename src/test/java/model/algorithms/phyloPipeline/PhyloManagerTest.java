/*
 * Runs the FASTA pipeline on generated alignments and checks the resulting trees. The external
 * aligners and tree programs are called through PhyloManager, AliManager, TreeManager and
 * ViaMrBAYES. The synthetic sequences come from one evolving lineage, so the taxa are separated
 * well enough for stable trees. Each run must give one Newick tree on exactly the input taxa;
 * other tests cover outgroup rooting, file names with spaces, the NEXUS datatype, tree resolution
 * and the error text on failure.
 */
package model.algorithms.phyloPipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import model.algorithms.phyloPipeline.cmpAlignment.AliManager;
import model.algorithms.phyloPipeline.cmpAlignment.FastaFileParser;
import model.algorithms.phyloPipeline.cmpPhyloTree.TreeManager;
import model.algorithms.phyloPipeline.cmpPhyloTree.TreeObject;
import model.algorithms.phyloPipeline.cmpPhyloTree.TreeResolver;
import model.algorithms.phyloPipeline.cmpPhyloTree.ViaMrBAYES;
import model.algorithms.phyloPipeline.util.FastaFile;
import model.algorithms.phyloPipeline.util.FileObject;
import model.util.graph.MyEdge;
import model.util.graph.MyNode;
import model.util.graph.MyPhyloTree;

/**
 * The FASTA pipeline as the View runs it, with the Debian programs behind target/Programs.
 */
class PhyloManagerTest {

	@TempDir
	Path dir;

	/** Writes taxa that split off one lineage in turn, so the trees are well supported. */
	private FastaFile fasta(String name, int taxa, int length, char[] letters) throws IOException {
		// Seeding with the taxon count makes the same file every time for a given count. Before
		// each taxon, about one position in 12 of the shared lineage mutates, so later taxa drift
		// further. Each taxon's copy then gets its own mutations at about the same rate. Taxa are
		// named T0 up to T(taxa-1).
		Random r = new Random(taxa);
		char[] lineage = new char[length];
		for (int i = 0; i < length; i++)
			lineage[i] = letters[r.nextInt(letters.length)];
		StringBuilder sb = new StringBuilder();
		for (int t = 0; t < taxa; t++) {
			for (int i = 0; i < length; i++)
				if (r.nextInt(12) == 0)
					lineage[i] = letters[r.nextInt(letters.length)];
			char[] seq = lineage.clone();
			for (int i = 0; i < length; i++)
				if (r.nextInt(12) == 0)
					seq[i] = letters[r.nextInt(letters.length)];
			sb.append(">T" + t + "\n" + new String(seq) + "\n");
		}
		File f = dir.resolve(name).toFile();
		Files.writeString(f.toPath(), sb);
		return new FastaFile(f);
	}

	private MyPhyloTree tree(Object result) {
		// The result must be a Vector holding exactly one Newick string. When the pipeline returns
		// an error String instead, the assertion message shows that text.
		Vector<?> trees = assertInstanceOf(Vector.class, result, "" + result);
		assertEquals(1, trees.size(), "" + trees);
		MyPhyloTree t = new MyPhyloTree();
		t.parseBracketNotation((String) trees.firstElement());
		return t;
	}

	private TreeSet<String> leaves(MyPhyloTree t) {
		TreeSet<String> leaves = new TreeSet<String>();
		for (MyNode v : t.getLeaves())
			leaves.add(v.getLabel());
		return leaves;
	}

	/**
	 * True only if a child of the root carries the outgroup's label, which means the outgroup
	 * hangs directly below the root.
	 */
	private boolean outgroupAtRoot(MyPhyloTree t, String outgroup) {
		for (Iterator<MyEdge> it = t.getRoot().getOutEdges(); it.hasNext();)
			if (outgroup.equals(it.next().getTarget().getLabel()))
				return true;
		return false;
	}

	@Test
	void mafftAndPhymlGiveOneTreeRootedAtTheOutgroup() throws IOException {
		// T1 is a prefix of T10 and T11, which stay unmarked
		FastaFile f = fasta("seqs.fasta", 12, 300, "ACGT".toCharArray());
		// The last argument, 1, is passed the same way in every pipeline run here.
		Object result = new PhyloManager().run(f, PhyloManager.MAComputation.MAFFT, PhyloManager.TreeComputation.PhyML,
				"T1", PhyloManager.SeqType.AUTO, 1);
		MyPhyloTree t = tree(result);
		assertEquals(new TreeSet<String>(f.getTaxa()), leaves(t));
		assertTrue(outgroupAtRoot(t, "T1"), t.toString());
	}

	@Test
	void mrBayesKeepsTheTaxonNamesFrom20TaxaOn() throws IOException {
		// 21 taxa, T0 to T20, so the names run past T19.
		FastaFile f = fasta("many.fasta", 21, 300, "ACGT".toCharArray());
		Object result = new PhyloManager().run(f, PhyloManager.MAComputation.ClustalO, PhyloManager.TreeComputation.MrBayes,
				"T0", PhyloManager.SeqType.AUTO, 1);
		// ids 19 and 20 once came out as T010 and T011
		assertEquals(new TreeSet<String>(f.getTaxa()), leaves(tree(result)));
	}

	@Test
	void clustalOReadsAFileInAFolderWithASpace() throws IOException {
		// The folder name contains a space, so the path given to ClustalO must survive it.
		Files.createDirectory(dir.resolve("my data"));
		FastaFile f = fasta("my data/seqs.fasta", 5, 200, "ACGT".toCharArray());
		Object result = new PhyloManager().run(f, PhyloManager.MAComputation.ClustalO, PhyloManager.TreeComputation.PhyML,
				"T0", PhyloManager.SeqType.AUTO, 1);
		assertEquals(new TreeSet<String>(f.getTaxa()), leaves(tree(result)));
	}

	@Test
	void mrBayesRunsOncePerRequestedTree() throws Exception {
		FastaFile f = fasta("two.fasta", 4, 100, "ACGT".toCharArray());
		// The last argument, true, gives a DNA NEXUS file, as nexusDatatypeFollowsTheSequenceType
		// checks.
		File nexus = new FastaFileParser().toNEXUS(dir.toString(), f.getFile(), "", true);
		TreeObject t = new ViaMrBAYES(new TreeManager(null, dir.toString(), null, 1, new PhyloManager())).run(nexus,
				dir.toString(), 2, 1, "");
		assertEquals(new TreeSet<String>(f.getTaxa()), leaves(t.getPhlyoTree()));
		// Asking for 2 trees must leave the trees file named after the input with two lines.
		assertEquals(2, Files.readAllLines(dir.resolve("two_MrBAYES.trees")).size());
	}

	@Test
	void eachGroupingHoldsEveryTreeOnce() throws Exception {
		// two alignments whose unrooted trees resolve in three ways each give nine groupings
		PhyloManager manager = new PhyloManager();
		AliManager aliManager = new AliManager(manager);
		for (String name : new String[] { "a.fasta", "b.fasta" })
			aliManager.runViaMAFFT(fasta(name, 5, 200, "ACGT".toCharArray()).getFile(), dir.toString(), "", true);
		TreeManager treeManager = new TreeManager(aliManager, dir.toString(),
				new FileObject(dir.resolve("a.fasta").toFile(), dir.toString(), ""), 1, manager);
		treeManager.run_PhyMl(true);
		// The expected nine comes from three resolutions for each of the two alignments. Each
		// table must map its trees to TreeObjects totalling two, one for each alignment.
		assertEquals(9, treeManager.getTreeToObjectsSet().size());
		for (Hashtable<MyPhyloTree, Vector<TreeObject>> table : treeManager.getTreeToObjectsSet())
			assertEquals(2, table.values().stream().mapToInt(Vector::size).sum(), "" + table);
	}

	@Test
	void anUnlabeledLeafGoesWithoutItsSiblings() throws IOException {
		// first child of an inner node; second child of the root
		for (String newick : new String[] { "((,A),B,C)", "((A,B,C),)" }) {
			MyPhyloTree t = new MyPhyloTree();
			t.parseBracketNotation(newick);
			Vector<TreeObject> resolved = new Vector<TreeObject>();
			new TreeResolver().resolveTree(t, resolved, "");
			// Three resolved trees are expected for each string, and each must have exactly the
			// leaves A, B and C, so no labeled sibling may be lost with the empty leaf.
			assertEquals(3, resolved.size(), newick);
			for (TreeObject o : resolved)
				assertEquals(new TreeSet<String>(List.of("A", "B", "C")), leaves(o.getPhlyoTree()), newick);
		}
	}

	@Test
	void nexusDatatypeFollowsTheSequenceType() throws IOException {
		FastaFile f = fasta("ali.fasta", 3, 20, "ACGT".toCharArray());
		// The last toNEXUS argument chooses the datatype: true must write DNA and false must write
		// Protein.
		String dna = Files.readString(new FastaFileParser().toNEXUS(dir.toString(), f.getFile(), "", true).toPath());
		String protein = Files.readString(new FastaFileParser().toNEXUS(dir.toString(), f.getFile(), "", false).toPath());
		assertTrue(dna.contains("datatype=DNA"), dna);
		assertTrue(protein.contains("datatype=Protein"), protein);
	}

	@Test
	void aFailingAlignerGivesTheErrorText() {
		// The input file does not exist, so alignment fails and the run must return a String, not
		// a Vector of trees.
		Object result = new PhyloManager().run(new FastaFile(dir.resolve("missing.fasta").toFile()),
				PhyloManager.MAComputation.MAFFT, PhyloManager.TreeComputation.PhyML, "", PhyloManager.SeqType.DNA, 1);
		assertInstanceOf(String.class, result);
		assertTrue(((String) result).endsWith("ERROR - multiple alignment could not be computed!\n"), "" + result);
	}
}
