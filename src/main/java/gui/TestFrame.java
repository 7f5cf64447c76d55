/*
 * Swing test window for histogram threshold detection. The constructor builds the form, adds a
 * graph panel and a scale strip, then calls test(), which fills the field v with a 256-bin
 * synthetic histogram and plots it. The "Test" button reads the plotted values back from the graph
 * panel, runs the triangle method and Threshold.getThresholds on them, writes the results to the
 * text pane through log, and draws the thresholds as vertical lines. "Load Histo" replaces the
 * plot with a histogram read from a file, and the two index helpers scan whatever v holds.
 */
package gui;

import UNUSED.AutoThresholding;

import gl.panel.GraphPanel;

import zenvaLor.Histogram;
import zenvaLor.Interval;
import zenvaLor.Statistic;
import zenvaLor.Threshold;
import zenvaLor.thresholdMethods.Triangle;

import java.awt.BorderLayout;
import java.awt.Dimension;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class TestFrame extends javax.swing.JFrame {
	private static final Logger _log = Logger.getLogger(TestFrame.class.getName());

	private GraphPanel graphPanel;
	private AutoThresholding autoThresholding;

	int[] v = null;

	private Histogram histo;

	/**
	 * initComponents must run first because it creates jPanel1 and jPanel2, which receive the
	 * graph and the scale. test() must come after graphPanel is assigned, since it configures and
	 * fills that panel.
	 */
	public TestFrame() {
		initComponents();
		this.graphPanel = new GraphPanel();
		graphPanel.setPreferredSize(new Dimension(800, 800));
		jPanel1.add(this.graphPanel, BorderLayout.CENTER);
		// The scale strip is handed this frame; fireLevelChanged is the method here that updates
		// the value label.
		final DisplayScale scale = new DisplayScale(0.01, 0.01, 0.0, 0.3, 100.0, this);
		scale.setPreferredSize(new Dimension(500, 60));
		jPanel2.add(scale, BorderLayout.CENTER);
		this.setSize(new Dimension(800, 800));
		autoThresholding = new AutoThresholding();
		test();
	}

	/**
	 * Raises the values around THEASHOLD_X into a triangular bump of the given
	 * width and height above LEVEL.
	 */
	public void addBump(int[] v, int LEVEL, int THEASHOLD_X,int THEASHOLD_WIDTH,int THEASHOLD_HIGHT ) {
		// The bump is two ramps of dx+1 points each, meeting at THEASHOLD_X. Example: LEVEL 100, x
		// 134, width 20, height 30 gives startx 124, dx 10, dy 3.0, so v[124..134] rise 100→130
		// and v[134..144] fall 130→100. The caller must keep startx ≥ 0 and THEASHOLD_X+dx <
		// v.length.
		final int startx = THEASHOLD_X - THEASHOLD_WIDTH/2;
		final int dx = THEASHOLD_WIDTH/2;
		// Width 0 or 1 makes dx 0; float division then gives an infinite dy, dy*0 is NaN, and
		// (int)NaN is 0, so only v[THEASHOLD_X] is raised, to LEVEL.
		final float dy =(float) THEASHOLD_HIGHT/dx;
		System.out.println("startx=" + startx + "; dy=" + dy);

		for (int x=0; x<=dx; x++){
			int newLevel = LEVEL + (int)(dy*x);
			// Values are only raised, never lowered, so overlapping bumps keep the higher ramp.
			if (newLevel > v[startx+x]) {
				v[startx+x] = newLevel;
				System.out.println(" set v[" + (startx+x) + "]=" + newLevel);
			}
		}
		for (int x=0; x<=dx; x++){
			int newLevel = LEVEL + (int)(dy*(dx-x));
			if (newLevel > v[THEASHOLD_X+x]) {
				v[THEASHOLD_X+x] = newLevel;
				System.out.println(" set v[" + (THEASHOLD_X+x) + "]=" + newLevel);
			}
		}
	}

	/**
	 * Threshold test with a synthetic histogram.
	 */
	public void test() {
		int LEVEL = 100;
		int THEASHOLD_X = 134;
		int THEASHOLD_HIGHT = 30;
		int THEASHOLD_WIDTH = 20;
		try {
			graphPanel.setYMaxLimit(256);
			graphPanel.setYMinLimit(0);
			graphPanel.setYRange(0,256);
			v  = new int[256];
			for (int i = 0; i < v.length; i++) {
				v[i]=100;
			}
			v  = new int[256];
			for (int i = 0; i < v.length; i++) {
				v[i]=LEVEL;
			}




			// The second bump peaks at v[210]=180 over v[200..220]. The single-bin assignments
			// after it then overwrite those bins, e.g. v[161]=145 inside the first bump's flat
			// tail.
			addBump(v,LEVEL,THEASHOLD_X,THEASHOLD_WIDTH,THEASHOLD_HIGHT );
			addBump(v,LEVEL,210,20,80 );
			v[38]=120;
			v[39]=165;
			v[40]=185;
			v[77]=95;
			v[78]=87;
			v[79]=73;
			v[80]=85;
			v[160]=180;
			v[161]=145;
			for (int i = 0; i < v.length; i++) {
				System.out.println("v[" + i + "]:" + v[i]);
			}


			final Threshold threshold1 = new Threshold();
			// The statistics are computed on the smoothed copy, while the graph below shows the
			// unsmoothed v.
			int[] smoothed =threshold1.smooth(v, null);
			final Statistic stats = new Statistic();
			stats.setValues(smoothed);



			System.out.println("stats: mean:"+stats.getMean() + "; variance:"+stats.getVariance());
			System.out.println("stats: getFirstHistoThreasholdIndex:"+stats.getFirstHistoThreasholdIndex(2.0));
			System.out.println("stats: getLastHistoThreasholdIndex:"+stats.getLastHistoThreasholdIndex(2.0));





			graphPanel.setValues(v);


		} catch(Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the first index whose value exceeds v[0] plus deltaPercent percent of mean, or -1 if
	 * none does. It reads the field v, so test() must have filled it. With test()'s data, mean 134
	 * and 2 percent give a limit of 102.68, and the result is 38.
	 */
	public double  getFirstHistoThreasholdIndex_(double mean, double deltaPercent){
		double first=-1;
		double vFirst=v[0];
		for (int i = 0; i < v.length; i++) {
			if (v[i]>vFirst+mean*(deltaPercent/100) ){
				first=i;
				System.out.println("getFirstHistoThreasholdIndex first]:"+first);
				break;
			}
		}
		return first;
	}
	/**
	 * Mirror of the method above, scanning from the top bin down. With test()'s data, mean 134 and
	 * 2 percent give 219, where the second bump's falling ramp is 108.
	 */
	public double  getLastHistoThreasholdIndex_(double mean, double deltaPercent){
		double first=-1;
		double vFirst=v[0];
		for (int i = v.length-1; i >=0 ; i--) {
			if (v[i]>vFirst+mean*(deltaPercent/100) ){
				first=i;
				System.out.println("getLaatHistoThreasholdIndex first]:"+first);
				break;
			}
		}
		return first;
	}

	public void fireLevelChanged(String text) {
		this.jLabelValue.setText(text);
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jTextField1 = new javax.swing.JTextField();
		jButtonTest = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jLabelValue = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextPane1 = new javax.swing.JTextPane();
		jButtonLoadHisto = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		getContentPane().setLayout(new java.awt.GridBagLayout());

		jPanel1.setLayout(new java.awt.BorderLayout());

		// Grid rows: 0 graph panel; 1 label, method field, Test button; 2 value label and Load
		// Histo; 3 scale panel spanning three columns; 4 log pane spanning three columns.
		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 100;
		gridBagConstraints.ipady = 100;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.5;
		getContentPane().add(jPanel1, gridBagConstraints);

		jLabel1.setText("Threshold method : ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.2;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(jLabel1, gridBagConstraints);

		jTextField1.setText("Triangle");
		jTextField1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jTextField1ActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 53;
		gridBagConstraints.weightx = 0.4;
		getContentPane().add(jTextField1, gridBagConstraints);

		jButtonTest.setText("Test");
		jButtonTest.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonTestActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.2;
		getContentPane().add(jButtonTest, gridBagConstraints);

		jPanel2.setBackground(new java.awt.Color(102, 255, 255));
		jPanel2.setLayout(new java.awt.BorderLayout());
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(jPanel2, gridBagConstraints);

		jLabelValue.setText("0");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(jLabelValue, gridBagConstraints);

		jScrollPane1.setViewportView(jTextPane1);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.2;
		getContentPane().add(jScrollPane1, gridBagConstraints);

		jButtonLoadHisto.setText("Load Histo");
		jButtonLoadHisto.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLoadHistoActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		getContentPane().add(jButtonLoadHisto, gridBagConstraints);

		pack();
	}

	private void jTextField1ActionPerformed(final java.awt.event.ActionEvent evt) {
	}

	private void jButtonTestActionPerformed(final java.awt.event.ActionEvent evt) {
		try {

			final int [] values = graphPanel.getIValues();
			// Bin 0 is zeroed before both threshold methods run on this array.
			values[0] = 0;
			final int triangleThreshold = Triangle.triangle(values);
			log("threshold 1=" + triangleThreshold + "\n");

			final Threshold threshold1 = new Threshold();
			// The thresholds are joined with ", " and logged without a trailing newline.
			final int [] thresholds = threshold1.getThresholds(values, null, -1);
			String tmp = "";
			for (int k = 0; k < thresholds.length; k++) {
				if (k > 0) {
					tmp += ", ";
				}
				tmp += (thresholds[k]);
			}
			log("threshold 2=" + tmp);

			graphPanel.setXLines(thresholds);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jButtonLoadHistoActionPerformed(final java.awt.event.ActionEvent evt) {
		try {
			histo = new Histogram();
			histo.loadFromFile("c:/users/someuser/tmp/histogram_1.dat");
			// The interval spans every bin of the colour map, inclusive at both ends.
			final Interval interval = new Interval(0, histo.getColorMapSize() - 1);
			final int [] histoValues = histo.getHistogramValues(0, interval);
			int max = Integer.MIN_VALUE;
			// The scan starts at index 1, so bin 0 does not set the y-axis limit. If the histogram
			// has one bin or none, max stays Integer.MIN_VALUE.
			for (int i = 1; i < histoValues.length; i++) {
				if (histoValues[i] > max) {
					max = histoValues[i];
				}
			}
			log("max is:" + max);
			graphPanel.setYMaxLimit(max);

			graphPanel.setValues(histoValues);

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the message to the text pane.
	 */
	public void log(final String message) {
		try {
			// Inserts at the current document length so messages accumulate in order with no
			// styling. Insertion errors are printed, not rethrown.
			jTextPane1.getDocument().insertString(
			jTextPane1.getDocument().getLength(),
			message,
			null);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param args the command line arguments
	 */
	public static void main(final String args[]) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// log4j gets its basic console setup before the frame is built, and both happen on
				// the event dispatch thread.
				BasicConfigurator.configure();
				new TestFrame().setVisible(true);
			}
		});
	}

	private javax.swing.JButton jButtonLoadHisto;
	private javax.swing.JButton jButtonTest;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabelValue;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextField jTextField1;
	private javax.swing.JTextPane jTextPane1;
}
