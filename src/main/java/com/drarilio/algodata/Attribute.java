/*
 * Holds per-feature enable flags and speed settings. Attr describes one feature, while AdasAttr
 * and RearAttr group named Attr entries under a master enable flag. getData fetches an entry by
 * its lowercase key instead of reading the field directly.
 */
package com.drarilio.algodata;

public class Attribute {
    public static class Attr {
        public boolean enable;
        public int speed;
        public int upper_speed;
        public int sen_type;

        /**
         * Sets upper_speed to -1 when no upper bound is given; the four-argument form takes it
         * explicitly.
         */
        public Attr(boolean enable, int speed, int sen_type) {
            this.upper_speed = -1;
            this.enable = enable;
            this.speed = speed;
            this.sen_type = sen_type;
        }
        public Attr(boolean enable, int speed, int upper_speed, int sen_type) {
            this.enable = enable;
            this.speed = speed;
            this.sen_type = sen_type;
            this.upper_speed = upper_speed;
        }
    }

    public static class AdasAttr {
        public boolean enable;
        public Attr fcw;
        public Attr ldw;
        public Attr pcw;
        public Attr vir_bumper;
        public Attr stop_go;
        public Attr disclose;

        public AdasAttr(boolean enable, Attr fcw, Attr ldw, Attr pcw, Attr vir_bumper, Attr stop_go, Attr disclose) {
            this.enable = enable;
            this.fcw = fcw;
            this.ldw = ldw;
            this.pcw = pcw;
            this.vir_bumper = vir_bumper;
            this.stop_go = stop_go;
            this.disclose = disclose;
        }

        /**
         * Leaves enable false and every Attr null.
         */
        public AdasAttr(){

        }

        /**
         * Returns the field whose name matches attText exactly, or null for any other key. A known
         * key can still yield null if the default constructor was used. A null attText throws
         * NullPointerException from the string switch.
         */
        public Attr getData(String attText){
            switch (attText){
                case "fcw":
                    return fcw;
                case "ldw":
                    return ldw;
                case "pcw":
                    return pcw;
                case "vir_bumper":
                    return vir_bumper;
                case "stop_go":
                    return stop_go;
                case "disclose":
                    return disclose;
            }
            return null;
        }

        public boolean getEnable() {
            return enable;
        }
    }

    public static class RearAttr {
        public boolean enable;
        public Attr rcw;
        public Attr lca;

        public RearAttr(boolean enable, Attr rcw, Attr lca) {
            this.enable = enable;
            this.rcw = rcw;
            this.lca = lca;
        }

        public RearAttr(){

        }

        /**
         * Same lookup as AdasAttr.getData, but only for rcw and lca. Unknown keys give null, and a
         * null key throws.
         */
        public Attr getData(String attText){
            switch (attText){
                case "rcw":
                    return rcw;
                case "lca":
                    return lca;
            }
            return null;
        }
    }
}
