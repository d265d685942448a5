/*
 * Builds a giant mushroom as a voxel grid and returns its solid cells as packed ints. `generate`
 * clamps the form index, sizes a `Builder` for a main form or a house, runs one shape routine,
 * then calls `extract`. Each shape routine lays stems first, via `genStalk`, `pod` or `arm`, whose
 * `capsule` calls fill only air. It then adds caps, which may overwrite stem, and finally shelves
 * and glow, which fill only air. All randomness comes from the one seeded `Random`, so the same
 * seed and form always give the same cells, and the order of draws shapes the result.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Anciens champignons GÉANTS, dans la même philosophie que les anciens chênes :
 * des formes ARCHITECTURALES distinctes plutôt qu'un "plus gros".
 * Formes principales : pied en tour à plusieurs étages d'oreilles, chapeau plat
 * très large, bouquet de pieds, candélabre à couronnes de bras, champignon-arbre
 * à bras ramifiés. Maisons : hutte, bulbe, fine, jumeaux, étages, courtes.
 * 100 % Java, sans NMS/CraftBukkit.
 */
public final class AncientMushroomGenerator {

    /**
     * Block codes stored in the grid; `AIR` is 0 so a freshly allocated grid is empty, and `get`
     * returns -1 outside the box so it never equals any of these.
     */
    public static final byte AIR = 0, STEM = 1, CAP = 2, GILL = 3, GLOW = 4;

    public static final String[] MAIN_FORMS = { "tour", "chapeau", "bouquet", "candelabre", "arbre" };
    public static final String[] HOUSE_FORMS = { "hutte", "bulbe", "fine", "jumeaux", "etages" };

    private AncientMushroomGenerator() { }

    /**
     * Out-of-range form indexes are clamped rather than rejected: for a main form, 7 gives "arbre"
     * and -3 gives "tour".
     */
    public static int[] generate(boolean main, int form, long seed) {
        String[] forms = main ? MAIN_FORMS : HOUSE_FORMS;
        String id = forms[Math.max(0, Math.min(forms.length - 1, form))];
        // Main forms get x and z in [-64, 64] and y in [-8, 90], so 129*99*129 cells; houses get x
        // and z in [-28, 28] and y in [-8, 40].
        Builder b = new Builder(main ? 64 : 28, main ? 90 : 40, seed);
        switch (id) {
            case "tour"       -> b.tower(50);
            case "chapeau"    -> b.bigCap(30);
            case "bouquet"    -> b.bouquet(44);
            case "candelabre" -> b.candelabre(48);
            case "arbre"      -> b.arbre(44);
            case "hutte"      -> b.hut();
            case "bulbe"      -> b.bulb();
            case "fine"       -> b.slim();
            case "jumeaux"    -> b.twins();
            // Because the index is clamped, only "etages" reaches this branch.
            default           -> b.tiers();
        }
        return b.extract();
    }

    private static final class Builder {
        final Random rng;
        /**
         * The grid is x-major, then y, then z; `ny` and `nz` are the y and z extents, and x shares
         * the z extent `nz`.
         */
        final int half, ymin, ymax, ny, nz;
        final byte[] grid;

        Builder(int half, int ymax, long seed) {
            this.rng = new Random(seed);
            this.half = half;
            this.ymin = -8;
            this.ymax = ymax;
            this.ny = ymax - ymin + 1;
            this.nz = 2 * half + 1;
            this.grid = new byte[nz * ny * nz];
        }

        /**
         * Each call consumes one draw, so inserting or removing calls changes every later shape
         * for the same seed.
         */
        double u(double lo, double hi) { return lo + rng.nextDouble() * (hi - lo); }

        /**
         * A near-zero vector falls back to straight up, so direction updates never divide by zero.
         */
        static double[] unit(double x, double y, double z) {
            double n = Math.sqrt(x * x + y * y + z * z);
            return n < 1e-9 ? new double[]{ 0, 1, 0 } : new double[]{ x / n, y / n, z / n };
        }

        static double[] add(double[] p, double x, double y, double z) {
            return new double[]{ p[0] + x, p[1] + y, p[2] + z };
        }

        boolean inside(int x, int y, int z) {
            return x >= -half && x <= half && z >= -half && z <= half && y >= ymin && y <= ymax;
        }

        /**
         * Example with `half` 28 and `ymin` -8 (`ny` 49, `nz` 57): (-28, -8, -28) maps to 0 and
         * (28, 40, 28) to (56*49+48)*57+56 = 159200, the last of 57*49*57 cells.
         */
        int index(int x, int y, int z) { return ((x + half) * ny + (y - ymin)) * nz + (z + half); }

        byte get(int x, int y, int z) {
            return inside(x, y, z) ? grid[index(x, y, z)] : -1;
        }

        void set(int x, int y, int z, byte b) {
            // Writes outside the box are silently dropped, so shapes near the edges are clipped
            // rather than failing.
            if (inside(x, y, z)) grid[index(x, y, z)] = b;
        }

        /**
         * Fills a tapered capsule from `from` to `to`, with radius r0 at `from` and r1 at `to`. It
         * scans a box padded by the larger radius plus one, projects each cell centre onto the
         * segment, clamps t to [0, 1], and keeps cells whose distance is within the interpolated
         * radius. Only `AIR` becomes `STEM`, so existing caps and shelves are never overwritten.
         */
        void capsule(double[] from, double[] to, double r0, double r1) {
            double rm = Math.max(r0, r1);
            int x0 = (int) Math.floor(Math.min(from[0], to[0]) - rm - 1), x1 = (int) Math.ceil(Math.max(from[0], to[0]) + rm + 1);
            int y0 = (int) Math.floor(Math.min(from[1], to[1]) - rm - 1), y1 = (int) Math.ceil(Math.max(from[1], to[1]) + rm + 1);
            int z0 = (int) Math.floor(Math.min(from[2], to[2]) - rm - 1), z1 = (int) Math.ceil(Math.max(from[2], to[2]) + rm + 1);
            double dx = to[0] - from[0], dy = to[1] - from[1], dz = to[2] - from[2];
            // The floor keeps the division finite when both ends coincide, which turns the capsule
            // into a sphere of radius r0.
            double l2 = Math.max(1e-9, dx * dx + dy * dy + dz * dz);
            for (int x = x0; x <= x1; x++)
                for (int y = y0; y <= y1; y++)
                    for (int z = z0; z <= z1; z++) {
                        if (!inside(x, y, z)) continue;
                        double cx = x + 0.5 - from[0], cy = y + 0.5 - from[1], cz = z + 0.5 - from[2];
                        // Example: a segment from (0,0,0) to (0,10,0) with radii 4 and 2, and cell
                        // centre (3.5, 5.5, 0.5). This gives t = 0.55, a squared distance of 12.5
                        // and a radius of 2.9 (squared 8.41), so the cell is skipped.
                        double t = (cx * dx + cy * dy + cz * dz) / l2;
                        t = t < 0 ? 0 : (t > 1 ? 1 : t);
                        double ex = cx - t * dx, ey = cy - t * dy, ez = cz - t * dz;
                        double r = r0 + (r1 - r0) * t;
                        if (ex * ex + ey * ey + ez * ez > r * r) continue;
                        int i = index(x, y, z);
                        if (grid[i] == AIR) grid[i] = STEM;
                    }
        }

        /**
         * Chains capsules between consecutive points; `pts` and `rs` must be the same length, and
         * fewer than two points draws nothing.
         */
        void stalk(List<double[]> pts, List<Double> rs) {
            for (int i = 0; i < pts.size() - 1; i++)
                capsule(pts.get(i), pts.get(i + 1), rs.get(i), rs.get(i + 1));
        }

        // ── Pied ondulé, évasé à la base ──

        Object[] genStalk(double[] base, double[] top, double r0, double r1,
                          double wobble, int n, double flare) {
            // Samples n+1 points from `base` to `top`. The sideways wobble is scaled by sin(t*pi),
            // so both ends stay exactly on `base` and `top`.
            List<double[]> pts = new ArrayList<>();
            List<Double> rs = new ArrayList<>();
            // A random phase, drawn once per stalk, makes sibling stalks bend differently.
            double ph = u(0, 6.28);
            for (int i = 0; i <= n; i++) {
                double t = (double) i / n;
                double s = Math.sin(t * Math.PI);
                pts.add(new double[]{
                        base[0] + (top[0] - base[0]) * t + Math.sin(t * 3 + ph) * wobble * s,
                        base[1] + (top[1] - base[1]) * t,
                        base[2] + (top[2] - base[2]) * t + Math.cos(t * 2.5 + ph) * wobble * s });
                // The radius is linear from r0 to r1 plus flare*exp(-8t): with r0 5.2 and flare 4
                // the base radius is 9.2, while at t = 0.5 the flare adds only about 0.07.
                rs.add(r0 + (r1 - r0) * t + flare * Math.exp(-t * 8));
            }
            stalk(pts, rs);
            // This untyped pair is read back only through `pts`, `rs` and `last`.
            return new Object[]{ pts, rs };
        }

        @SuppressWarnings("unchecked")
        static List<double[]> pts(Object[] s) { return (List<double[]>) s[0]; }
        @SuppressWarnings("unchecked")
        static List<Double> rs(Object[] s) { return (List<Double>) s[1]; }

        static double[] last(Object[] s) {
            List<double[]> p = pts(s);
            return p.get(p.size() - 1);
        }

        /** Chapeau en dôme (rx rayon horizontal, ryUp rayon vertical), bord tombant de rim, creux si hollow. */
        void cap(double[] c, double rx, double ryUp, double rim, int glow, boolean hollow) {
            // The shell thickness of hollow caps: the inner ellipsoid is the outer one shrunk by
            // this amount, but never below 1.
            double shell = 1.4;
            double r = Math.max(rx, ryUp) + rim + 2;
            int x0 = (int) Math.floor(c[0] - r - 1), x1 = (int) Math.ceil(c[0] + r + 1);
            int y0 = (int) Math.floor(c[1] - r - 1), y1 = (int) Math.ceil(c[1] + r + 1);
            int z0 = (int) Math.floor(c[2] - r - 1), z1 = (int) Math.ceil(c[2] + r + 1);
            double ix = Math.max(1, rx - shell), iy = Math.max(1, ryUp - shell);
            for (int x = x0; x <= x1; x++)
                for (int y = y0; y <= y1; y++)
                    for (int z = z0; z <= z1; z++) {
                        if (!inside(x, y, z)) continue;
                        double dx = x + 0.5 - c[0], dy = y + 0.5 - c[1], dz = z + 0.5 - c[2];
                        double rr = Math.sqrt(dx * dx + dz * dz);
                        // k runs from 0 at 55% of rx to 1 at the edge, so the underside is flat
                        // near the centre and droops by up to `rim` at the edge. For rx 10 and rim
                        // 3, a cell at rr 7.75 gets k 0.5 and droop about 1.06.
                        double k = Math.max(0, Math.min(1, (rr - rx * 0.55) / (rx * 0.45)));
                        double droop = rim * Math.pow(k, 1.5);
                        boolean dome = (dx / rx) * (dx / rx) + (dy / ryUp) * (dy / ryUp) + (dz / rx) * (dz / rx) <= 1
                                && dy >= -droop;
                        boolean inner = (dx / ix) * (dx / ix) + (dy / iy) * (dy / iy) + (dz / ix) * (dz / ix) <= 1
                                && dy >= 1 - droop;
                        int i = index(x, y, z);
                        byte cur = grid[i];
                        // Caps replace both air and stem, so the top of a stalk inside the dome
                        // becomes cap. Cells left as air in the slab at the centre height become
                        // gills.
                        if (dome && !(hollow && inner) && (cur == AIR || cur == STEM)) grid[i] = CAP;
                        else if (Math.abs(dy) < 0.5 && rr <= rx - 0.5 && grid[i] == AIR) grid[i] = GILL;
                        // This runs after the assignment, so it also clears `CAP` cells written
                        // earlier by other caps or shelves. Stem cells inside the cavity stay in
                        // place.
                        if (hollow && inner && grid[i] == CAP) grid[i] = AIR;
                    }
            // Glow blocks are spread evenly on a ring of radius rx-1.5, one block below the cap
            // centre, with ±0.2 rad jitter, and are placed only into air.
            for (int k = 0; k < glow; k++) {
                double a = 2 * Math.PI * k / Math.max(1, glow) + u(-0.2, 0.2);
                int gx = (int) Math.floor(c[0] + Math.cos(a) * (rx - 1.5));
                int gy = (int) Math.floor(c[1] - 1);
                int gz = (int) Math.floor(c[2] + Math.sin(a) * (rx - 1.5));
                if (get(gx, gy, gz) == AIR) set(gx, gy, gz, GLOW);
            }
        }

        /** Lame flottante (oreille) en étage autour du pied. */
        void shelf(double y, double angle, double stalkR, double radius) {
            double ddx = Math.cos(angle), ddz = Math.sin(angle);
            double cx = ddx * stalkR, cz = ddz * stalkR;
            int yi = (int) Math.floor(y + 0.5);
            for (int x = (int) Math.floor(cx - radius - 1); x <= Math.ceil(cx + radius + 1); x++)
                for (int z = (int) Math.floor(cz - radius - 1); z <= Math.ceil(cz + radius + 1); z++) {
                    double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
                    if (dx * dx + dz * dz > radius * radius) continue;
                    if (dx * ddx + dz * ddz < -0.5) continue;
                    if (get(x, yi, z) == AIR) set(x, yi, z, CAP);
                }
        }

        /** Bras court qui se redresse vers le haut, sans ramification, coiffé d'un chapeau. */
        void pod(double[] base, double[] direction, double length, double r, double capRx) {
            List<double[]> pts = new ArrayList<>();
            List<Double> rs = new ArrayList<>();
            pts.add(base.clone());
            rs.add(r);
            double[] d = unit(direction[0], direction[1], direction[2]);
            double[] cur = base.clone();
            int n = 6;
            for (int s = 1; s <= n; s++) {
                d = unit(d[0], d[1] + 0.28, d[2]);
                cur = add(cur, d[0] * length / n, d[1] * length / n, d[2] * length / n);
                pts.add(cur);
                rs.add(r * (1 - 0.25 * s / n));
            }
            stalk(pts, rs);
            cap(add(pts.get(n), 0, 1, 0), capRx, capRx * 0.7, 1.5, 3, true);
        }

        /** Bras ARQUÉ coiffé d'un chapeau ; se ramifie récursivement tant que depth > 0. */
        void arm(double[] base, double[] direction, double length, double r, double capRx,
                 int depth, double rise, int n) {
            List<double[]> pts = new ArrayList<>();
            List<Double> rs = new ArrayList<>();
            pts.add(base.clone());
            rs.add(r);
            double[] d = unit(direction[0], direction[1], direction[2]);
            double[] cur = base.clone();
            for (int s = 1; s <= n; s++) {
                double t = (double) s / n;
                d = unit(d[0] + rng.nextGaussian() * 0.05, d[1] + rise * t + rng.nextGaussian() * 0.05,
                        d[2] + rng.nextGaussian() * 0.05);
                cur = add(cur, d[0] * length / n, d[1] * length / n, d[2] * length / n);
                pts.add(cur);
                rs.add(Math.max(1.2, r * (1 - 0.35 * t)));
            }
            stalk(pts, rs);
            cap(add(pts.get(n), 0, 1, 0), capRx, capRx * 0.72, 2.0, 3, true);
            if (depth > 0) {
                // The branch starts at the point at 55% of the arm, for example index 4 when n is
                // 9. Its direction is the horizontal perpendicular of the final heading, picked at
                // random left or right and blended with 0.4 of that heading. It is shorter,
                // thinner and has a smaller cap.
                int i = (int) (n * 0.55);
                double sgn = rng.nextBoolean() ? 1 : -1;
                double[] side = unit(-d[2] * sgn, 0, d[0] * sgn);
                arm(pts.get(i), unit(side[0] + d[0] * 0.4, side[1] + d[1] * 0.4, side[2] + d[2] * 0.4),
                        length * 0.55, rs.get(i) * 0.75, capRx * 0.75, depth - 1, rise, 6);
            }
        }

        // ── Formes principales ───────────────────────────────────────────────

        /** Pied-TOUR : colonne large portant plusieurs étages d'oreilles. */
        void tower(double h) {
            Object[] s = genStalk(new double[]{0, -4, 0}, new double[]{0, h - 10, 0}, 5.2, 3.2, 2.2, 14, 4);
            double[] mid = pts(s).get(6);                      // ceinture décorative
            double mr = rs(s).get(6) + 1.6;
            capsule(add(mid, 0, -3, 0), add(mid, 0, 3, 0), mr, mr);
            cap(add(last(s), 0, 3, 0), 10, 12, 3, 8, true);
            // Each row gives the height as a fraction of h, the pod length, and the cap radius.
            double[][] pods = {
                    { 0.22, 10, 7.5 },
                    { 0.40, 11, 8.0 },
                    { 0.56, 9, 7.0 },
                    { 0.70, 8, 6.5 },
                    { 0.33, 8, 6.0 },
            };
            for (int k = 0; k < pods.length; k++) {
                // A 2.4 rad step between pods spreads them around the stalk without lining them
                // up.
                double a = 2.4 * k + 0.4;
                double[] base = { Math.cos(a) * 3, h * pods[k][0], Math.sin(a) * 3 };
                pod(base, new double[]{ Math.cos(a), 0.15, Math.sin(a) }, pods[k][1], 2.6, pods[k][2]);
            }
            // Fourteen shelves spiral upward 0.95 rad apart; for h = 50 they run from y 2 to about
            // 35.4.
            for (int k = 0; k < 14; k++)
                shelf(2 + k * (h * 0.72 / 14), k * 0.95, 4.2, 4.2);
        }

        /** Chapeau géant : pied modeste, chapeau plat très large. */
        void bigCap(double h) {
            Object[] s = genStalk(new double[]{0, -4, 0}, new double[]{2, h, 1}, 6.5, 4.5, 0.8, 10, 4);
            cap(add(last(s), 0, 1, 0), 19, 7, 4.0, 12, true);
            for (int k = 0; k < 5; k++) shelf(4 + k * 4.5, k * 1.4 + 0.3, 5.6, 3.8);
        }

        /** Bouquet de trois pieds partant de la même base, chacun coiffé. */
        void bouquet(double h) {
            // Each row holds the top height, x offset, z offset, cap radius and top stalk radius;
            // all three stalks share the base (0,-4,0).
            double[][] stems = { { h, 0, 0, 10, 4.2 }, { h * 0.7, 11, 4, 8, 3.4 }, { h * 0.5, -7, 10, 7, 3.0 } };
            for (double[] st : stems) {
                Object[] s = genStalk(new double[]{0, -4, 0}, new double[]{st[1], st[0] - 6, st[2]},
                        st[4] + 1.5, st[4] * 0.7, 1.0, 10, 3);
                cap(add(last(s), 0, 1.5, 0), st[3], st[3] * 0.75, 3, 6, true);
            }
            for (int k = 0; k < 6; k++) shelf(3 + k * 4, k * 1.9, 5.0, 3.2);
        }

        /** Candélabre : pied central et trois couronnes de bras coiffés. */
        void candelabre(double h) {
            Object[] s = genStalk(new double[]{0, -4, 0}, new double[]{0, h - 8, 0}, 6.0, 3.6, 1.4, 14, 4);
            cap(add(last(s), 0, 3, 0), 10, 10, 3, 8, true);
            // Each row holds the height fraction, arm count, arm length, arm radius and cap
            // radius. Each ring is rotated 0.8 rad more than the last so the arms stagger. Depth 0
            // means no branching.
            double[][] rings = { { 0.30, 4, 15, 3.4, 7.5 }, { 0.52, 4, 12, 3.0, 6.5 }, { 0.72, 3, 9, 2.6, 5.5 } };
            for (int ri = 0; ri < rings.length; ri++) {
                int count = (int) rings[ri][1];
                for (int k = 0; k < count; k++) {
                    double a = 2 * Math.PI * k / count + ri * 0.8 + u(-0.2, 0.2);
                    double[] base = { Math.cos(a) * 3, h * rings[ri][0], Math.sin(a) * 3 };
                    arm(base, new double[]{ Math.cos(a), 0.05, Math.sin(a) }, rings[ri][2],
                            rings[ri][3], rings[ri][4], 0, 0.42, 8);
                }
            }
            for (int k = 0; k < 10; k++) shelf(2 + k * 1.6, k * 1.1, 5.4, 3.6);
        }

        /** Champignon-arbre : pied massif, bras épars qui se ramifient une fois. */
        void arbre(double h) {
            Object[] s = genStalk(new double[]{0, -4, 0}, new double[]{1, h - 6, -1}, 6.5, 3.8, 1.8, 14, 4.5);
            cap(add(last(s), 0, 2, 0), 9, 8, 3, 6, true);
            for (int k = 0; k < 6; k++) {
                // Six arms at roughly even angles with random jitter, height, and length from 14
                // to 19; depth 1 gives each exactly one branch.
                double a = 2 * Math.PI * k / 6.0 + u(-0.35, 0.35);
                double y = h * u(0.28, 0.75);
                double[] base = { Math.cos(a) * 3, y, Math.sin(a) * 3 };
                arm(base, new double[]{ Math.cos(a), 0.12, Math.sin(a) }, u(14, 19), 3.2, 7.0, 1, 0.22, 9);
            }
            for (int k = 0; k < 8; k++) shelf(2 + k * 2.2, k * 1.3, 5.6, 3.6);
        }

        // ── Maisons (courtes) ────────────────────────────────────────────────

        void hut() {
            Object[] s = genStalk(new double[]{0, -3, 0}, new double[]{0, 6, 0}, 3.6, 3.0, 0.3, 5, 1.2);
            cap(add(last(s), 0, 1, 0), 7.5, 6, 2.5, 4, true);
        }

        void bulb() {
            Object[] s = genStalk(new double[]{0, -3, 0}, new double[]{0, 4, 0}, 3.2, 2.8, 0.2, 4, 1);
            cap(add(last(s), 0, 3, 0), 6, 9, 3.5, 4, true);
        }

        void slim() {
            Object[] s = genStalk(new double[]{0, -3, 0}, new double[]{1, 15, 0}, 2.6, 1.9, 0.8, 8, 1);
            cap(add(last(s), 0, 1, 0), 5.5, 4.5, 2, 3, true);
            pod(new double[]{0, 7, 0}, new double[]{ -1, 0.2, 0.3 }, 5, 1.5, 4);
        }

        void twins() {
            double[][] stems = { { 10, 0, 0, 6.5 }, { 7, 6, 3, 5 } };
            for (double[] st : stems) {
                Object[] s = genStalk(new double[]{0, -3, 0}, new double[]{st[1], st[0], st[2]}, 3.0, 2.2, 0.4, 6, 1.2);
                cap(add(last(s), 0, 1, 0), st[3], st[3] * 0.75, 2, 3, true);
            }
        }

        /**
         * The middle cap is solid (`hollow` false) and flat, forming a disc through the stem at y
         * 7 below the hollow top cap.
         */
        void tiers() {
            Object[] s = genStalk(new double[]{0, -3, 0}, new double[]{0, 14, 0}, 3.0, 2.2, 0.5, 7, 1.2);
            cap(new double[]{0, 7, 0}, 7.5, 3.5, 1.5, 3, false);
            cap(add(last(s), 0, 1, 0), 5.5, 4.5, 2, 3, true);
        }

        int[] extract() {
            // A first pass counts non-air cells so the output array has the exact size.
            int count = 0;
            for (byte b : grid) if (b != AIR) count++;
            int[] out = new int[count];
            int k = 0;
            // Output order is y ascending, then x, then z, so the lowest layer comes first; each
            // entry is `AncientOakGenerator.pack` of the coordinates and block code.
            for (int y = ymin; y <= ymax; y++)
                for (int x = -half; x <= half; x++) {
                    // Base index of the z run for this x and y, matching `index` with z = -half.
                    int row = ((x + half) * ny + (y - ymin)) * nz;
                    for (int z = -half; z <= half; z++) {
                        byte b = grid[row + z + half];
                        if (b != AIR)
                            out[k++] = AncientOakGenerator.pack(x, y, z, b);
                    }
                }
            return out;
        }
    }
}
