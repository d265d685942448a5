/*
 * Builds procedural oak trees as sparse voxel lists. A Form holds only numbers describing one
 * silhouette, pickForm picks an index by seeded weight, and generate hands a Form and a seed to a
 * private Builder. The Builder fills a dense byte grid in a fixed order: the trunk spine first,
 * then roots and limbs attached to that spine, then leaves at the branch tips the limbs recorded,
 * and finally hollows carved out of the wood. All randomness comes from one Random seeded once, so
 * the same Form and seed always yield the same output. The grid is then flattened into packed
 * ints, each holding an offset and a voxel type.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * GÉNÉRATEUR DES CHÊNES. Trois géants ancestraux (ancien / patriarche / colosse) et six
 * descendants (jeune / trapu / tortueux / élancé / fourchu / pleureur).
 *
 * <p>{@link #pickForm Le tirage au sort} choisit une silhouette dans un pool pondéré, et
 * {@link #generate} sculpte cette variante à la graine fournie.
 *
 * <p>Chaque variante décrit son squelette (tronc, racines, branches) et ses proportions via un
 * {@link Form objet de données}. La géométrie (capsules, lobes de feuillage, creux) reste
 * partagée entre les formes. Le résultat est une grille voxel compacte de bois et de feuilles.
 *
 * <p>Les types de voxel se répartissent sur 4 bits : rien, bois, feuille.
 * {@link #generate} renvoie un tableau d'ints parcouru par Y, puis X, puis Z :
 * {@code ((x+128) << 24) | ((y+2048) << 12) | ((z+128) << 4) | typeNibble}.
 */
public final class AncientOakGenerator {

    private AncientOakGenerator() { }

    /**
     * AIR must stay 0, because the Builder's grid starts as a fresh byte array whose zero default
     * makes every cell empty, and extract keeps only non-zero cells.
     */
    public static final byte AIR = 0, WOOD = 1, LEAF = 2;

    /** Définition pure de données d'une variante de chêne (aucune géométrie). */
    public static final class Form {
        public final String id;
        /**
         * height is the nominal tree height in voxels and the unit that most lengths scale by.
         * half is the grid's half-width on X and Z, so shapes are clipped beyond ±half, and half
         * must stay within the 8-bit packed range of at most 127.
         */
        int height, half;
        // --- tronc et racines ---
        float trunkR, trunkBaseR, flareHeight, trunkRatio, trunkWobble, trunkLean;
        int rootCount;
        /**
         * Root values are absolute voxels, not ratios: the start height on the trunk, the
         * horizontal length beyond the trunk surface, and the peak height of the arch bump.
         */
        float rootStartMin, rootStartMax, rootLenMin, rootLenMax, rootArchMin, rootArchMax;
        // --- branches hautes (couronne) ---
        int limbCount;
        /**
         * limbStart is a fraction of the trunk top height and limbElev an elevation angle in
         * radians above horizontal. limbLen is a fraction of height, limbRRatio a fraction of the
         * trunk radius at the attachment point, and childAngle is each child's turn in radians
         * away from its parent.
         */
        float limbStartMin, limbStartMax, limbElevMin, limbElevMax,
              limbLenMin, limbLenMax, limbRRatio, upBias, childAngleMin, childAngleMax;
        // --- branches basses (charpente inférieure) ---
        int lowLimbCount;
        /**
         * lowLimbY is a fraction of the full height, not of the trunk top, and low limbs start one
         * recursion level deeper than crown limbs.
         */
        float lowLimbYMin, lowLimbYMax, lowLimbLenMin, lowLimbLenMax, lowLimbRRatio, lowDroop;
        // --- filage des branches ---
        float branchWiggle, branchTaper, minR, minChildR;
        /**
         * Branches at depth maxDepth never spawn children, and crown limbs start at depth 0, so
         * maxDepth counts the branching generations below them.
         */
        int maxDepth;
        /**
         * Child count per recursion depth; any depth beyond the array's end reuses its last entry.
         */
        int[] children;
        /**
         * A child's length is this random fraction of its parent's length.
         */
        float childLenMin, childLenMax;
        float leader;           // longueur de la flèche centrale, en part de la hauteur (0 = aucune)
        // --- canopée ---
        float leafR;
        int leafLobes;
        /**
         * leafFlat scales the vertical radius of each leaf lobe; when leafHang is positive, every
         * tip also gets hanging leaf strands up to that many voxels long.
         */
        float leafFlat, leafHang;
        /**
         * The height value scales the trunk top, the angle gets the per-tree phase added, and the
         * size scales the local trunk radius.
         */
        float[][] hollows = new float[0][];   // {hauteurRatio, polarRad, taille}
        Form(String id) { this.id = id; }
    }

    /**
     * Built once when the class loads and shared by every generate call.
     */
    public static final Form[] ANCESTRAL_FORMS = { ancien(), patriarche(), colosse() };
    public static final Form[] DESCENDANT_FORMS = {
        jeune(), trapu(), tortueux(), elance(), fourchu(), pleureur()
    };

    // --------------------------------------------------------- ancestral forms
    private static Form ancien() {
        // With height 58 and trunkRatio 0.36, the trunk top sits at about 20.9. Its radius runs
        // from 11 at the ground down to about 4.05 at the top, where the flare term has decayed to
        // about 0.15.
        Form f = new Form("ancien");
        f.height = 58; f.half = 100;
        f.trunkR = 6f; f.trunkBaseR = 11f; f.flareHeight = 6f;
        f.trunkRatio = 0.36f; f.trunkWobble = 1.2f; f.trunkLean = 0.03f;
        f.rootCount = 8; f.rootStartMin = 3f; f.rootStartMax = 8f; f.rootLenMin = 10f; f.rootLenMax = 18f;
        f.rootArchMin = 1.5f; f.rootArchMax = 4f;
        // couronne
        f.limbCount = 6; f.limbStartMin = 0.70f; f.limbStartMax = 1.00f;
        f.limbElevMin = 0.35f; f.limbElevMax = 0.70f;
        f.limbLenMin = 0.50f; f.limbLenMax = 0.62f; f.limbRRatio = 0.55f;
        f.upBias = 0.10f; f.childAngleMin = 0.45f; f.childAngleMax = 0.80f;
        // charpente basse robuste
        f.lowLimbCount = 2; f.lowLimbYMin = 0.20f; f.lowLimbYMax = 0.28f;
        f.lowLimbLenMin = 0.45f; f.lowLimbLenMax = 0.55f; f.lowLimbRRatio = 0.42f; f.lowDroop = 0.06f;
        f.branchWiggle = 0.10f; f.branchTaper = 0.50f; f.minR = 0.55f; f.minChildR = 0.80f;
        f.maxDepth = 3; f.children = new int[]{3, 3, 3}; f.childLenMin = 0.45f; f.childLenMax = 0.60f;
        f.leader = 0f;
        f.leafR = 5.6f; f.leafLobes = 5; f.leafFlat = 0.68f;
        f.hollows = new float[][]{{0.55f, 0.6f, 0.42f}, {0.10f, 3.6f, 0.40f}};
        return f;
    }

    private static Form patriarche() {
        Form f = new Form("patriarche");
        f.height = 70; f.half = 110;
        f.trunkR = 7f; f.trunkBaseR = 13f; f.flareHeight = 7f;
        f.trunkRatio = 0.34f; f.trunkWobble = 1.6f; f.trunkLean = 0.02f;
        f.rootCount = 9; f.rootStartMin = 4f; f.rootStartMax = 10f; f.rootLenMin = 12f; f.rootLenMax = 22f;
        f.rootArchMin = 2f; f.rootArchMax = 5.5f;
        // couronne : amples branches de charpente
        f.limbCount = 5; f.limbStartMin = 0.75f; f.limbStartMax = 1.00f;
        f.limbElevMin = 0.50f; f.limbElevMax = 0.85f;
        f.limbLenMin = 0.45f; f.limbLenMax = 0.55f; f.limbRRatio = 0.50f;
        f.upBias = 0.10f; f.childAngleMin = 0.45f; f.childAngleMax = 0.80f;
        // charpente basse large
        f.lowLimbCount = 4; f.lowLimbYMin = 0.14f; f.lowLimbYMax = 0.30f;
        f.lowLimbLenMin = 0.50f; f.lowLimbLenMax = 0.60f; f.lowLimbRRatio = 0.50f; f.lowDroop = 0.03f;
        f.branchWiggle = 0.09f; f.branchTaper = 0.50f; f.minR = 0.55f; f.minChildR = 0.80f;
        f.maxDepth = 3; f.children = new int[]{3, 3, 3}; f.childLenMin = 0.45f; f.childLenMax = 0.60f;
        f.leader = 0f;
        f.leafR = 5.8f; f.leafLobes = 5; f.leafFlat = 0.62f;
        f.hollows = new float[][]{{0.60f, 1.2f, 0.42f}, {0.12f, 4.4f, 0.42f}};
        return f;
    }

    private static Form colosse() {
        // Tronc massif et haut, beaucoup de branches de charpente qui s'amincissent,
        // et de grands creux dans le fût.
        Form f = new Form("colosse");
        // trunkRatio 0.72 puts the trunk top near 69 of 96, and limbStartMin 0.30 lets crown limbs
        // start as low as about 21, so limbs grow along most of the trunk. ymax becomes
        // round(153.6) + 30 = 184.
        f.height = 96; f.half = 100;
        // Base colossale : renflement massif, puis un tronc épais sur une grande hauteur.
        f.trunkR = 7f; f.trunkBaseR = 13f; f.flareHeight = 8f;
        f.trunkRatio = 0.72f; f.trunkWobble = 2.6f; f.trunkLean = 0.00f;
        f.rootCount = 10; f.rootStartMin = 4f; f.rootStartMax = 11f; f.rootLenMin = 12f; f.rootLenMax = 20f;
        f.rootArchMin = 2f; f.rootArchMax = 6f;
        // Couronne : branches de charpente courtes et nombreuses, réparties le long du fût.
        f.limbCount = 9; f.limbStartMin = 0.30f; f.limbStartMax = 1.00f;
        f.limbElevMin = 0.12f; f.limbElevMax = 0.40f;   // plus proche de l'horizontale
        f.limbLenMin = 0.26f; f.limbLenMax = 0.34f; f.limbRRatio = 0.42f;
        f.upBias = 0.05f; f.childAngleMin = 0.50f; f.childAngleMax = 0.90f;
        // Pas de charpente basse : rien ne jaillit du bas du fût.
        f.lowLimbCount = 0;
        f.branchWiggle = 0.10f; f.branchTaper = 0.55f; f.minR = 0.55f; f.minChildR = 0.80f;
        f.maxDepth = 3; f.children = new int[]{3, 3, 2}; f.childLenMin = 0.45f; f.childLenMax = 0.62f;
        f.leader = 0.12f; // courte flèche centrale
        f.leafR = 5.6f; f.leafLobes = 5; f.leafFlat = 0.50f; // feuillage plus aplati
        f.hollows = new float[][]{{0.30f, 0.3f, 0.42f}, {0.60f, 2.6f, 0.38f}, {0.08f, 4.0f, 0.40f}};
        return f;
    }

    // ------------------------------------------------------ descendant forms
    private static Form descendant(String id) {
        // Shared defaults for the smaller trees, with a grid half-width of 48. Each caller then
        // sets height, trunk sizes, limbs, children and leaves. Fields left unset keep Java's
        // zero, so leafHang 0 means no hanging strands.
        Form f = new Form(id);
        f.half = 48;
        f.trunkWobble = 0.4f; f.trunkLean = 0f;
        f.rootCount = 4; f.rootStartMin = 0.5f; f.rootStartMax = 1.5f; f.rootLenMin = 3f; f.rootLenMax = 6f;
        f.rootArchMin = 0.4f; f.rootArchMax = 1.2f;
        f.limbStartMin = 0.8f; f.limbStartMax = 1f; f.upBias = 0.10f;
        f.childAngleMin = 0.45f; f.childAngleMax = 0.80f;
        f.lowLimbCount = 0; f.branchWiggle = 0.10f; f.branchTaper = 0.5f;
        f.minR = 0.5f; f.minChildR = 0.6f; f.childLenMin = 0.5f; f.childLenMax = 0.7f;
        f.leader = 0f; f.leafLobes = 3;
        return f;
    }

    private static Form jeune() {
        Form f = descendant("jeune");
        f.height = 9; f.trunkR = 1.3f; f.trunkBaseR = 2.2f; f.flareHeight = 2f; f.trunkRatio = 0.45f;
        f.rootCount = 3;
        f.limbCount = 4; f.limbElevMin = 0.6f; f.limbElevMax = 0.95f;
        f.limbLenMin = 0.35f; f.limbLenMax = 0.45f; f.limbRRatio = 0.70f;
        // Each limb gets at most 2 children and 4 grandchildren. Both depth-1 and depth-2 ends
        // become leaf tips because depth 1 equals maxDepth - 1. A branch thinner than minChildR
        // stops early and becomes a tip itself.
        f.maxDepth = 2; f.children = new int[]{2, 2};
        f.leafR = 2.8f; f.leafFlat = 0.70f;
        return f;
    }

    private static Form trapu() {
        Form f = descendant("trapu");
        f.height = 11; f.trunkR = 2f; f.trunkBaseR = 3.4f; f.flareHeight = 2.5f; f.trunkRatio = 0.35f;
        f.rootCount = 5; f.rootLenMin = 4f; f.rootLenMax = 7f;
        f.limbCount = 5; f.limbElevMin = 0.15f; f.limbElevMax = 0.45f;   // horizontales, évasées
        f.limbLenMin = 0.80f; f.limbLenMax = 1.0f; f.limbRRatio = 0.6f; f.upBias = 0.0f;
        f.maxDepth = 2; f.children = new int[]{3, 2};
        f.leafR = 3.6f; f.leafFlat = 0.5f;
        return f;
    }

    private static Form tortueux() {
        Form f = descendant("tortueux");
        f.height = 17; f.trunkR = 1.6f; f.trunkBaseR = 2.8f; f.flareHeight = 2.5f; f.trunkRatio = 0.55f;
        // trunkLean 0.35 shifts the spine sideways by 0.35 voxel per voxel of height, about 3.3 at
        // this form's trunk top of 0.55 × 17 = 9.35.
        f.trunkWobble = 1.6f; f.trunkLean = 0.35f;                       // tronc bien penché et courbé
        f.limbCount = 4; f.limbElevMin = 0.10f; f.limbElevMax = 0.60f;
        f.limbLenMin = 0.40f; f.limbLenMax = 0.60f; f.limbRRatio = 0.65f;
        f.branchWiggle = 0.28f;                                          // forte trajectoire torturée
        f.maxDepth = 2; f.children = new int[]{2, 2};
        f.leafR = 3.4f; f.leafFlat = 0.6f;
        return f;
    }

    private static Form elance() {
        Form f = descendant("elance");
        f.height = 32; f.trunkR = 1.8f; f.trunkBaseR = 3.0f; f.flareHeight = 3f; f.trunkRatio = 0.70f;
        f.limbCount = 6; f.limbStartMin = 0.45f; f.limbElevMin = 0.45f; f.limbElevMax = 0.85f;
        f.limbLenMin = 0.18f; f.limbLenMax = 0.26f; f.limbRRatio = 0.55f;  // courtes, près du tronc
        f.maxDepth = 2; f.children = new int[]{2, 2};
        f.leader = 0.10f;                                                 // pointe plus marquée
        f.leafR = 3.2f; f.leafFlat = 0.75f;
        return f;
    }

    private static Form fourchu() {
        Form f = descendant("fourchu");
        f.height = 22; f.trunkR = 2.2f; f.trunkBaseR = 3.6f; f.flareHeight = 2.5f; f.trunkRatio = 0.20f;
        f.rootCount = 5; f.rootLenMin = 4f; f.rootLenMax = 7f;
        // fourche : deux branches mères à elevation haute, qui se ramifient sur 3 niveaux
        f.limbCount = 2; f.limbStartMin = 0.9f; f.limbElevMin = 1.05f; f.limbElevMax = 1.2f;
        f.limbLenMin = 0.45f; f.limbLenMax = 0.55f; f.limbRRatio = 0.75f; f.upBias = 0.06f;
        f.maxDepth = 3; f.children = new int[]{3, 2, 2};
        f.leafR = 3.4f; f.leafFlat = 0.65f;
        return f;
    }

    private static Form pleureur() {
        Form f = descendant("pleureur");
        f.height = 20; f.trunkR = 1.8f; f.trunkBaseR = 3.0f; f.flareHeight = 2.5f; f.trunkRatio = 0.75f;
        f.limbCount = 6; f.limbElevMin = 0.50f; f.limbElevMax = 0.80f;
        f.limbLenMin = 0.55f; f.limbLenMax = 0.70f; f.limbRRatio = 0.50f;
        // upBias is multiplied by t and added to each step's vertical direction, so a negative
        // value pulls limbs down harder toward their tips.
        f.upBias = -0.10f;                                               // branches retombent
        f.childAngleMin = 0.40f; f.childAngleMax = 0.70f;
        f.maxDepth = 2; f.children = new int[]{2, 2};
        // Each tip gets six strands between 4.5 and 9 voxels long.
        f.leafR = 3.2f; f.leafFlat = 0.6f; f.leafHang = 9f;              // lambeaux longs
        return f;
    }

    // ------------------------------------------------------------- picking
    /**
     * Tirage au sort pondéré : renvoie l'index dont le poids couvre le tirage issu de la graine.
     * Un poids à 0 n'est jamais choisi ; si tous valent 0, renvoie 0.
     */
    public static int pickForm(int[] weights, long seed) {
        // Negative weights count as 0, both in the total and in the scan, so they can never be
        // picked.
        int total = 0;
        for (int w : weights) total += Math.max(0, w);
        // An empty or all-zero weight array returns 0 without drawing from any Random.
        if (total <= 0) return 0;
        // The same weights and seed always produce the same roll, in the range 0 to total - 1.
        int roll = new Random(seed ^ 0x5DEECE66DL).nextInt(total);
        // Worked example with weights {3, 0, 1} and total 4: rolls 0 to 2 drop below zero at index
        // 0. Roll 3 reaches 0 at index 0, stays 0 past the zero weight, and drops to -1 at index
        // 2.
        for (int i = 0; i < weights.length; i++) {
            roll -= Math.max(0, weights[i]);
            if (roll < 0) return i;
        }
        // Not reached when total is positive, because the scan subtracts exactly total and roll is
        // always below it.
        return 0;
    }

    // ---------------------------------------------------------------- voxel
    public static int dx(int packed)   { return ((packed >>> 24) & 0xFF) - 128; }
    /**
     * Y gets 12 bits offset by 2048 (range -2048..2047), X and Z get 8 bits offset by 128, and the
     * type sits in the low 4 bits. Fields are read with >>> because any x + 128 of 128 or more
     * sets the int's sign bit.
     */
    public static int dy(int packed)   { return ((packed >>> 12) & 0xFFF) - 2048; }
    public static int dz(int packed)   { return ((packed >>> 4)  & 0xFF) - 128; }
    public static byte type(int packed) { return (byte) (packed & 0xF); }
    /**
     * Only the type is masked, so a coordinate outside its range spills into the neighbouring
     * field. Example: pack(0, 0, 0, WOOD) = 0x80000000 | 0x800000 | 0x800 | 1 = 0x80800801, which
     * dx, dy and dz all decode back to 0.
     */
    public static int pack(int x, int y, int z, byte type) {
        return ((x + 128) << 24) | ((y + 2048) << 12) | ((z + 128) << 4) | (type & 0xF);
    }

    /** Sculpte la variante avec la graine donnée et renvoie les voxels non vides. */
    public static int[] generate(Form form, long seed) {
        // Each call creates a fresh Builder, so calls share no state and each allocates its own
        // grid.
        return new Builder(form, seed).build();
    }

    // ------------------------------------------------------------------ builder
    private static final class Builder {
        final Form f;
        final Random rng;
        /**
         * ny spans ymin..ymax inclusive; nz = 2 × half + 1 serves as the width of both X and Z.
         */
        final int half, ymin, ymax, ny, nz;
        /**
         * Dense grid indexed x-major, then y, then z (see index). For ancien that is 201 × 140 ×
         * 201, about 5.66 million bytes.
         */
        final byte[] grid;
        /**
         * Filled by buildTrunk in ascending y. spineAt and every later stage read it, so
         * buildTrunk must run first.
         */
        final List<double[]> spine = new ArrayList<>();   // {x,y,z} échantillons du tronc
        /**
         * Branch end points collected by branch and consumed by buildLeaves.
         */
        final List<double[]> tips = new ArrayList<>();
        final double trunkTop;
        /**
         * A random angle that offsets the trunk wobble curves and rotates the direction of every
         * hollow.
         */
        final double phase;

        Builder(Form form, long seed) {
            this.f = form;
            this.rng = new Random(seed);
            this.half = form.half;
            // Room below ground for the trunk spine, which starts at -6, and for roots that sink
            // under y = 0.
            this.ymin = -16;
            // Headroom above the nominal height for the crown, leader and leaves; ancien gets
            // round(92.8) + 30 = 123.
            this.ymax = Math.round(form.height * 1.6f) + 30;
            this.ny = ymax - ymin + 1;
            this.nz = 2 * half + 1;
            this.grid = new byte[nz * ny * nz];
            this.trunkTop = form.trunkRatio * form.height;
            // This is the first rng draw, and every later result depends on draw order, so adding,
            // removing or moving any draw changes every tree for a given seed.
            this.phase = rng.nextDouble() * Math.PI * 2;
        }

        int[] build() {
            buildTrunk();
            buildRoots();
            buildLimbs();
            buildLeaves();
            buildHollows();
            return extract();
        }

        // ---------- aléa unifié ----------
        double u(double a, double b) { return a + rng.nextDouble() * (b - a); }

        /**
         * Normalises a vector; a near-zero vector returns straight up instead of dividing by zero.
         */
        static double[] unit(double x, double y, double z) {
            double n = Math.sqrt(x * x + y * y + z * z);
            return n < 1e-9 ? new double[]{0, 1, 0} : new double[]{x / n, y / n, z / n};
        }

        /**
         * Sum of an exponential flare and a linear taper. At y = 0 it equals trunkBaseR, the
         * flare's excess falls to about 37% every flareHeight, and the taper has lost 35% of
         * trunkR by the trunk top. Negative y is clamped so underground parts use the ground
         * radius, and Math.max(1, trunkTop) avoids dividing by a tiny trunk top.
         */
        double trunkR(double y) {
            double yy = Math.max(0, y);
            // Base évasée dont le diamètre chute très vite (décroissance exponentielle) pour
            // laisser un tronc net au-dessus, qui ne s'effile que légèrement.
            double flare = (f.trunkBaseR - f.trunkR) * Math.exp(-yy / f.flareHeight);
            double taper = f.trunkR * (1.0 - 0.35 * yy / Math.max(1, trunkTop));
            return taper + flare;
        }

        /**
         * Interpolates linearly between the two spine samples whose heights bracket y, with a 1e-9
         * guard against equal heights. Any y outside the sampled range returns a copy of the
         * topmost sample.
         */
        double[] spineAt(double y) {
            for (int i = 0; i < spine.size() - 1; i++) {
                double[] a = spine.get(i), b = spine.get(i + 1);
                if (a[1] <= y && y <= b[1]) {
                    double t = (y - a[1]) / Math.max(1e-9, b[1] - a[1]);
                    return new double[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t,
                            a[2] + (b[2] - a[2]) * t};
                }
            }
            return spine.get(spine.size() - 1).clone();
        }

        /**
         * Must match the row arithmetic in extract. Callers check inside first, because
         * out-of-range coordinates would land on another cell or outside the array.
         */
        int index(int x, int y, int z) {
            return ((x + half) * ny + (y - ymin)) * nz + (z + half);
        }

        boolean inside(int x, int y, int z) {
            return x >= -half && x <= half && z >= -half && z <= half && y >= ymin && y <= ymax;
        }

        // ---------- primitives ----------
        void capsule(double[] from, double[] to, double r0, double r1, byte block) {
            // The bounding box of both end points is padded by the larger radius plus one voxel,
            // so every cell the capsule can reach gets scanned.
            double rm = Math.max(r0, r1);
            int x0 = (int) Math.floor(Math.min(from[0], to[0]) - rm - 1);
            int x1 = (int) Math.ceil(Math.max(from[0], to[0]) + rm + 1);
            int y0 = (int) Math.floor(Math.min(from[1], to[1]) - rm - 1);
            int y1 = (int) Math.ceil(Math.max(from[1], to[1]) + rm + 1);
            int z0 = (int) Math.floor(Math.min(from[2], to[2]) - rm - 1);
            int z1 = (int) Math.ceil(Math.max(from[2], to[2]) + rm + 1);
            double dx = to[0] - from[0], dy = to[1] - from[1], dz = to[2] - from[2];
            // The squared length has a floor, so a zero-length segment gives t = 0 everywhere and
            // becomes a sphere of radius r0.
            double l2 = Math.max(1e-9, dx * dx + dy * dy + dz * dz);
            for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
                if (!inside(x, y, z)) continue;
                // Distance runs from the voxel centre (+0.5) to the nearest point on the segment,
                // found by projecting and clamping t to 0..1, which rounds both ends. The radius
                // is interpolated at the same t, giving a tapered cone.
                double cx = x + 0.5 - from[0], cy = y + 0.5 - from[1], cz = z + 0.5 - from[2];
                double t = (cx * dx + cy * dy + cz * dz) / l2;
                t = t < 0 ? 0 : (t > 1 ? 1 : t);
                double ex = cx - t * dx, ey = cy - t * dy, ez = cz - t * dz;
                double r = r0 + (r1 - r0) * t;
                if (ex * ex + ey * ey + ez * ez > r * r) continue;
                int i = index(x, y, z);
                // Wood overwrites anything. Other types fill only empty cells at or above y = 0,
                // so foliage never hides wood and never goes underground.
                if (block == WOOD) grid[i] = WOOD;
                else if (grid[i] == AIR && y >= 0) grid[i] = block;
            }
        }

        /**
         * Fills an ellipsoid of leaves with radii rx, ry and rz, filling only empty cells at or
         * above ground.
         */
        void blob(double cx, double cy, double cz, double rx, double ry, double rz, double holes) {
            int x0 = (int) Math.floor(cx - rx - 1), x1 = (int) Math.ceil(cx + rx + 1);
            int y0 = (int) Math.floor(cy - ry - 1), y1 = (int) Math.ceil(cy + ry + 1);
            int z0 = (int) Math.floor(cz - rz - 1), z1 = (int) Math.ceil(cz + rz + 1);
            for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
                if (y < 0 || !inside(x, y, z)) continue;
                double qx = (x + 0.5 - cx) / rx, qy = (y + 0.5 - cy) / ry, qz = (z + 0.5 - cz) / rz;
                double q = qx * qx + qy * qy + qz * qz;
                // Cells in the outer shell (normalised q above 0.72) are dropped with probability
                // holes for a ragged edge. Only shell cells draw from rng, so how many draws
                // happen depends on the shape and on clipping.
                if (q > 1.0 || (q > 0.72 && rng.nextDouble() < holes)) continue;
                int i = index(x, y, z);
                if (grid[i] == AIR) grid[i] = LEAF;
            }
        }

        /**
         * Clears wood inside an ellipsoid (normalised q ≤ 1) and leaves leaf or empty cells
         * untouched.
         */
        void carve(double cx, double cy, double cz, double rx, double ry, double rz) {
            int x0 = (int) Math.floor(cx - rx - 1), x1 = (int) Math.ceil(cx + rx + 1);
            int y0 = (int) Math.floor(cy - ry - 1), y1 = (int) Math.ceil(cy + ry + 1);
            int z0 = (int) Math.floor(cz - rz - 1), z1 = (int) Math.ceil(cz + rz + 1);
            for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
                if (!inside(x, y, z)) continue;
                double qx = (x + 0.5 - cx) / rx, qy = (y + 0.5 - cy) / ry, qz = (z + 0.5 - cz) / rz;
                if (!(qx * qx + qy * qy + qz * qz > 1.0)) {
                    int i = index(x, y, z);
                    if (grid[i] == WOOD) grid[i] = AIR;
                }
            }
        }

        // ---------- tronc ----------
        void buildTrunk() {
            // Two Gaussians normalised in the horizontal plane give a uniformly random lean
            // heading.
            double[] lean = unit(rng.nextGaussian(), 0.0, rng.nextGaussian());
            // Samples sit about three voxels apart. Ancien's trunk top of 20.88 gives 8 steps, so
            // 9 samples from -6 to 20.88, spaced 3.36 apart.
            int steps = (int) (trunkTop / 3.0) + 2;
            for (int i = 0; i <= steps; i++) {
                double y = -6 + (trunkTop + 6) * i / (double) steps;
                // The lean offset grows linearly with height above ground, so the base stays in
                // place.
                double ly = Math.max(0, y) * f.trunkLean;
                // Wobble uses different frequencies and phase offsets on X and Z, so the trunk
                // curves in both directions instead of within one plane.
                spine.add(new double[]{Math.sin(y * 0.090 + phase) * f.trunkWobble + lean[0] * ly, y,
                        Math.cos(y * 0.070 + phase * 1.3) * f.trunkWobble + lean[2] * ly});
            }
            for (int i = 0; i < spine.size() - 1; i++) {
                double[] a = spine.get(i), b = spine.get(i + 1);
                // Consecutive samples become capsules whose end radii come from trunkR at each
                // sample's height.
                capsule(a, b, trunkR(a[1]), trunkR(b[1]), WOOD);
            }
        }

        // ---------- racines ----------
        void buildRoots() {
            // Root reach is measured from the spine at ground level, while each root's first point
            // sits at its own start height on the spine.
            double[] base = spineAt(0);
            for (int k = 0; k < f.rootCount; k++) {
                // Roots are spread evenly around the trunk, with ±0.25 rad of jitter.
                double a = Math.PI * 2 * k / (double) f.rootCount + u(-0.25, 0.25);
                double[] d = {Math.cos(a), 0.0, Math.sin(a)};
                double y0 = u(f.rootStartMin, f.rootStartMax);
                // Worked for ancien at y0 = 5: trunkR(5) ≈ 5.50 taper + 2.17 flare = 7.67, so r0
                // lies between about 2.68 and 3.84.
                double r0 = trunkR(y0) * u(0.35, 0.5);
                double[] s0 = spineAt(y0);
                double[] prev = {s0[0] + d[0] * trunkR(y0) * 0.6, s0[1], s0[2] + d[2] * trunkR(y0) * 0.6};
                double length = u(f.rootLenMin, f.rootLenMax);
                double arch = u(f.rootArchMin, f.rootArchMax);
                int n = 10;
                for (int s = 1; s <= n; s++) {
                    double t = s / (double) n;
                    double reach = trunkR(y0) * 0.6 + length * t;
                    double hx = d[0] * reach, hz = d[2] * reach;
                    // A sine arch lifts the root while the subtracted term pulls it down by y0 + 3
                    // at the tip. Every root therefore ends at arch × sin(0.85π) - 3, about 0.45 ×
                    // arch - 3, which stays below ground for the shown arch ranges.
                    double yy = y0 + arch * Math.sin(t * Math.PI * 0.85) - (y0 + 3) * Math.pow(t, 1.6);
                    // The heading is jittered only after this point's reach is taken, so the drift
                    // shows from the next step on. Its y stays 0, so roots never point up.
                    d = unit(d[0] + rng.nextGaussian() * 0.08, 0.0, d[2] + rng.nextGaussian() * 0.08);
                    double[] cur = {base[0] + hx, yy, base[2] + hz};
                    // Radii shrink linearly so each segment starts where the previous one ended,
                    // and the last ends at 40% of r0.
                    capsule(prev, cur, r0 * (1.0 - 0.60 * (t - 1.0 / n)), r0 * (1.0 - 0.60 * t), WOOD);
                    prev = cur;
                }
            }
        }

        // ---------- branches ----------
        void branch(double[] start, double[] d, double length, double r0, int depth,
                    double upBias, double droop, double taper) {
            // About one segment per 2.5 voxels of length, with at least three.
            int n = Math.max(3, (int) (length / 2.5));
            double[][] pts = new double[n + 1][];
            double[] rs = new double[n + 1];
            pts[0] = start.clone();
            rs[0] = r0;
            double[] cur = start.clone();
            double[] dir = unit(d[0], d[1], d[2]);
            for (int s = 1; s <= n; s++) {
                double t = s / (double) n;
                // Each step adds Gaussian wiggle (halved vertically), an upward pull that grows
                // with t and a droop that fades with t, then renormalises. Only the direction
                // changes, so every segment keeps length / n.
                dir = unit(dir[0] + rng.nextGaussian() * f.branchWiggle,
                        dir[1] + rng.nextGaussian() * f.branchWiggle * 0.5 + upBias * t - droop * (1 - t),
                        dir[2] + rng.nextGaussian() * f.branchWiggle);
                cur = new double[]{cur[0] + dir[0] * length / n, cur[1] + dir[1] * length / n,
                        cur[2] + dir[2] * length / n};
                pts[s] = cur;
                // The radius tapers linearly by the taper fraction along the branch but never goes
                // below minR.
                rs[s] = Math.max(f.minR, r0 * (1.0 - taper * t));
            }
            for (int i = 0; i < n; i++) capsule(pts[i], pts[i + 1], rs[i], rs[i + 1], WOOD);

            // Children spawn only while depth is below maxDepth and the starting radius reaches
            // minChildR; otherwise this end becomes a leaf tip.
            if (depth < f.maxDepth && !(r0 < f.minChildR)) {
                // The depth index is clamped to the array, so deeper levels reuse the last count.
                int kids = f.children[Math.min(depth, f.children.length - 1)];
                double az0 = u(0, Math.PI * 2);
                // pa and pb form a basis perpendicular to the final heading. pa is the horizontal
                // perpendicular unless the heading lies within about 18° of vertical, where that
                // choice would collapse to zero.
                double[] pa = Math.abs(dir[1]) < 0.95 ? unit(-dir[2], 0, dir[0]) : unit(0, dir[2], -dir[1]);
                double[] pb = unit(dir[1] * pa[2] - dir[2] * pa[1], dir[2] * pa[0] - dir[0] * pa[2],
                        dir[0] * pa[1] - dir[1] * pa[0]);
                for (int c = 0; c < kids; c++) {
                    // Every child except the last branches off at 40–95% along the parent. The
                    // last always leaves from the tip, continuing the limb.
                    double t = c < kids - 1 ? u(0.4, 0.95) : 1.0;
                    int i = Math.min(n, (int) Math.round(t * n));
                    // Children are spaced evenly in azimuth around the parent from a random start,
                    // each with ±0.4 rad of jitter.
                    double az = az0 + Math.PI * 2 * c / kids + u(-0.4, 0.4);
                    // The side vector's vertical part is cut to 35%, flattening the spread toward
                    // horizontal.
                    double[] side = unit(
                            pa[0] * Math.cos(az) + pb[0] * Math.sin(az),
                            (pa[1] * Math.cos(az) + pb[1] * Math.sin(az)) * 0.35,
                            pa[2] * Math.cos(az) + pb[2] * Math.sin(az));
                    double ang = u(f.childAngleMin, f.childAngleMax);
                    // Rotates the heading toward the side vector by ang radians. After the squash,
                    // side is only roughly perpendicular, so the result is renormalised.
                    double[] nd = unit(
                            dir[0] * Math.cos(ang) + side[0] * Math.sin(ang),
                            dir[1] * Math.cos(ang) + side[1] * Math.sin(ang),
                            dir[2] * Math.cos(ang) + side[2] * Math.sin(ang));
                    // Child radius is 60–78% of the parent's radius at the attachment point, with
                    // minR as the floor. Droop shrinks to 40% each generation, while upBias and
                    // taper pass down unchanged.
                    branch(pts[i], nd, length * u(f.childLenMin, f.childLenMax),
                            Math.max(f.minR, rs[i] * u(0.60, 0.78)), depth + 1, upBias,
                            droop * 0.4, taper);
                }
                // The next-to-last generation also keeps its own end as a tip, so foliage covers
                // the two outermost levels. For ancien (maxDepth 3, children 3, 3, 3), one limb
                // yields at most 9 depth-2 tips plus 27 depth-3 tips.
                if (depth >= f.maxDepth - 1) tips.add(pts[n]);
            } else {
                tips.add(pts[n]);
            }
        }

        void buildLimbs() {
            // charpente haute (couronne)
            for (int k = 0; k < f.limbCount; k++) {
                // Crown limbs are spread evenly in azimuth, with ±0.3 rad of jitter.
                double a = Math.PI * 2 * k / (double) f.limbCount + u(-0.3, 0.3);
                double y0 = trunkTop * u(f.limbStartMin, f.limbStartMax);
                double e = u(f.limbElevMin, f.limbElevMax);
                // Spherical heading built from azimuth a and elevation e.
                double[] d = unit(Math.cos(a) * Math.cos(e), Math.sin(e), Math.sin(a) * Math.cos(e));
                // Length in voxels is height times the limb fraction. The radius is the trunk
                // radius at the attachment height times limbRRatio, and the limb starts at depth 0
                // with no droop.
                branch(spineAt(y0), d, f.height * u(f.limbLenMin, f.limbLenMax),
                        trunkR(y0) * f.limbRRatio, 0, f.upBias, 0.0, f.branchTaper);
            }
            // charpente basse (tombe un peu)
            for (int k = 0; k < f.lowLimbCount; k++) {
                // Low limbs are shifted half a slot in azimuth relative to evenly spaced slots.
                double a = Math.PI * 2 * (k + 0.5) / Math.max(1, f.lowLimbCount) + u(-0.4, 0.4);
                double y0 = u(f.lowLimbYMin, f.lowLimbYMax) * f.height;
                double[] d = unit(Math.cos(a), u(0.05, 0.20), Math.sin(a));
                // Starting at depth 1 removes one branching level. upBias is raised 1.6×, lowDroop
                // pulls the first part of the limb down, and taper is fixed at 0.35.
                branch(spineAt(y0), d, f.height * u(f.lowLimbLenMin, f.lowLimbLenMax),
                        trunkR(y0) * f.lowLimbRRatio, 1, f.upBias * 1.6, f.lowDroop, 0.35);
            }
            // flèche : prolongement vertical depuis le sommet du tronc
            if (f.leader > 0.0f) {
                // The leader rises straight up from the topmost spine sample at depth 1 with 60%
                // of the trunk-top radius; for colosse it is 0.12 × 96 ≈ 11.5 voxels long.
                branch(spine.get(spine.size() - 1), new double[]{0, 1, 0}, f.height * f.leader,
                        trunkR(trunkTop) * 0.6, 1, 0.0, 0.0, f.branchTaper);
            }
        }

        // ---------- feuillage ----------
        void buildLeaves() {
            // Reads the tips collected by buildLimbs, so this must run after it.
            for (double[] c : tips) {
                if (f.leafHang > 0.0f) {
                    // Six vertical leaf strands hang from points scattered around the tip. Each is
                    // 50–100% of leafHang long, for example 4.5 to 9 voxels for pleureur.
                    for (int j = 0; j < 6; j++) {
                        double[] top = {c[0] + rng.nextGaussian() * f.leafR * 0.6, c[1],
                                c[2] + rng.nextGaussian() * f.leafR * 0.6};
                        double ln = u(f.leafHang * 0.5, f.leafHang);
                        capsule(top, new double[]{top[0], top[1] - ln, top[2]}, 1.2, 0.6, LEAF);
                    }
                }
                // Each tip gets its own clump scale, 75–115% of leafR.
                double baseR = f.leafR * u(0.75, 1.15);
                for (int j = 0; j < f.leafLobes; j++) {
                    double ox = rng.nextGaussian() * baseR * 0.5;
                    // Lobes scatter less vertically (factor 0.45) and are lifted by 0.3 × baseR,
                    // so the clump sits above and around the tip.
                    double oy = rng.nextGaussian() * baseR * 0.5 * 0.45;
                    double oz = rng.nextGaussian() * baseR * 0.5;
                    double rr = baseR * u(0.65, 1.0);
                    // Each lobe is flattened vertically by leafFlat, and 40% of its shell cells
                    // are dropped.
                    blob(c[0] + ox, c[1] + oy + baseR * 0.3, c[2] + oz, rr, rr * f.leafFlat, rr, 0.40);
                }
            }
        }

        // ---------- cavités ----------
        void buildHollows() {
            // Worked for ancien's first hollow: y ≈ 11.48 and trunkR ≈ 5.58, so the centre lies
            // 2.51 out from the spine, with radii of about 2.35 across and 3.52 tall.
            for (float[] h : f.hollows) {
                double y = trunkTop * h[0];
                double a = h[1] + phase;
                double rr = trunkR(y);
                double[] s = spineAt(y);
                // This runs last because a later wood capsule would overwrite any cell carved
                // here.
                carve(s[0] + Math.cos(a) * rr * 0.45, s[1], s[2] + Math.sin(a) * rr * 0.45,
                        rr * h[2], rr * h[2] * 1.5, rr * h[2]);
            }
        }

        int[] extract() {
            int count = 0;
            // Counting first sizes the output array exactly.
            for (byte b : grid) if (b != AIR) count++;
            int[] out = new int[count];
            int k = 0;
            // Loop order y, x, z sets the output order. row repeats the index arithmetic for one
            // (x, y) row, so z only adds its offset.
            for (int y = ymin; y <= ymax; y++) for (int x = -half; x <= half; x++) {
                int row = ((x + half) * ny + (y - ymin)) * nz;
                for (int z = -half; z <= half; z++) {
                    byte b = grid[row + z + half];
                    if (b != AIR) out[k++] = pack(x, y, z, b);
                }
            }
            return out;
        }
    }
}
