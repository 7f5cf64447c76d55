package gl.graphic.image;

/**
 * Stand-in for the NeuQuant neural-network colour quantizer that NeuralQuantizer calls, written
 * from the algorithm's description: a one-dimensional Kohonen map of 256 neurons, set along the
 * grey line, is trained on pixels picked every sample-th one, with a learning rate and a
 * neighbourhood radius that decrease as it learns. A frequency bias (conscience) keeps every neuron
 * in use. The learnt neurons are the colour map.
 */
public class NeuQuant {
	private static final int NETSIZE = 256;
	// the rate and radius shrink this many times while learning
	private static final int CYCLES = 100;
	// strides through the pixels; the one kept does not divide the pixel count
	private static final int[] STRIDES = {499, 491, 487, 503};
	// frequency learning rate and bias strength of the conscience
	private static final double BETA = 1.0 / 1024;
	private static final double GAMMA = 1024;

	private int sample;
	private int[] pixels;
	private double[][] network = new double[NETSIZE][3];
	private double[] freq = new double[NETSIZE];
	private double[] bias = new double[NETSIZE];
	private int[] colorMap;

	/**
	 * @param sample 1 learns from every pixel, 30 from one pixel in 30
	 * @param pixels ARGB pixels; alpha is ignored
	 */
	public NeuQuant(int sample, int[] pixels) {
		this.sample = sample;
		this.pixels = pixels;
	}

	/** trains the network, then builds the colour map */
	public void init() {
		for (int i = 0; i < NETSIZE; i++) {
			double v = i * 256.0 / NETSIZE;
			network[i][0] = v;
			network[i][1] = v;
			network[i][2] = v;
			freq[i] = 1.0 / NETSIZE;
		}
		learn();
		colorMap = new int[NETSIZE];
		for (int i = 0; i < NETSIZE; i++) {
			colorMap[i] = 0xff000000 | (level(network[i][0]) << 16) | (level(network[i][1]) << 8) | level(network[i][2]);
		}
	}

	/** the 256 learnt colours as opaque 0xffRRGGBB ints */
	public int[] getColorMap() {
		return colorMap;
	}

	/** the learnt colour nearest to pixel, opaque */
	public int convertNoAlpha(int pixel) {
		return colorMap[nearest(colorMap, pixel)];
	}

	/** index of the map colour closest to argb's red, green and blue */
	static int nearest(int[] colorMap, int argb) {
		int best = 0;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < colorMap.length; i++) {
			int dr = ((colorMap[i] >> 16) & 0xff) - ((argb >> 16) & 0xff);
			int dg = ((colorMap[i] >> 8) & 0xff) - ((argb >> 8) & 0xff);
			int db = (colorMap[i] & 0xff) - (argb & 0xff);
			int dist = dr * dr + dg * dg + db * db;
			if (dist < bestDist) {
				best = i;
				bestDist = dist;
			}
		}
		return best;
	}

	private void learn() {
		int count = pixels.length;
		int samples = count / sample;
		if (samples == 0) {return;}
		int stride = 1;
		for (int s : STRIDES) {
			if (count % s != 0) {stride = s; break;}
		}
		int delta = Math.max(1, samples / CYCLES);
		double alphaDecay = 30 + (sample - 1) / 3.0;
		double alpha = 1.0;
		double radius = NETSIZE / 8.0;
		int pos = 0;
		for (int i = 1; i <= samples; i++) {
			int p = pixels[pos];
			double[] c = {(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
			int winner = contest(c);
			// the winner moves by alpha, its neighbours within the radius by less the further they are
			int rad = (int) radius;
			for (int j = Math.max(0, winner - rad + 1); j <= Math.min(NETSIZE - 1, winner + rad - 1); j++) {
				double d = j - winner;
				double a = rad > 1 ? alpha * (1 - d * d / (rad * rad)) : alpha;
				for (int k = 0; k < 3; k++) {
					network[j][k] += a * (c[k] - network[j][k]);
				}
			}
			pos = (pos + stride) % count;
			if (i % delta == 0) {
				alpha -= alpha / alphaDecay;
				radius -= radius / 30;
			}
		}
	}

	/**
	 * the neuron that learns from colour c: the closest one once its bias is taken off, so that
	 * neurons which seldom win get their chance.
	 */
	private int contest(double[] c) {
		int best = 0;
		int bestBiased = 0;
		double bestDist = Double.MAX_VALUE;
		double bestBiasDist = Double.MAX_VALUE;
		for (int i = 0; i < NETSIZE; i++) {
			double dist = Math.abs(network[i][0] - c[0]) + Math.abs(network[i][1] - c[1]) + Math.abs(network[i][2] - c[2]);
			if (dist < bestDist) {
				bestDist = dist;
				best = i;
			}
			if (dist - bias[i] < bestBiasDist) {
				bestBiasDist = dist - bias[i];
				bestBiased = i;
			}
			freq[i] -= BETA * freq[i];
			bias[i] += BETA * GAMMA * freq[i];
		}
		freq[best] += BETA;
		bias[best] -= BETA * GAMMA;
		return bestBiased;
	}

	private static int level(double v) {
		return Math.max(0, Math.min(255, (int) Math.round(v)));
	}
}
