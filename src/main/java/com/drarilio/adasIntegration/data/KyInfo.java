/*
 * Holds two plain value holders with public, unchecked fields: driving inputs (speed, turn light,
 * brake), and image dimensions plus an address kept as a long.
 */
package com.drarilio.adasIntegration.data;

public class KyInfo {
    //AlgoCmdPara
    public static class AlgoCmdPara {
        public float speed;
        public int turnlight;
        public int brake;
    }


    //ImageInfo
    public static class ImageInfo{
        public int width;
        public int height;
        public long addr;

        public ImageInfo(){

        }

        public ImageInfo(int width, int height, long addr) {
            this.width = width;
            this.height = height;
            this.addr = addr;
        }
    }

}
