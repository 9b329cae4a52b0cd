/*
 * Carries one ADAS algorithm result as nested public data objects. AlgoEventData holds a return
 * code, a warning type and an AlgoAdasResult, and AlgoAdasResult groups forward-collision, lane,
 * pedestrian and calibration results. The leaf results are built first and passed to the
 * AlgoAdasResult constructor, which is then wrapped in AlgoEventData. Constructors keep the given
 * arrays and objects by reference, so later changes by the caller show through.
 */
package com.drarilio.adasIntegration.data;

public class KyEventData extends KyBaseData {
    /**
     * Capacity of the pedestrian result's default object array. It is package-private, so only
     * code in this package can read it.
     */
    static final int ALGO_ADAS_OBJ_MAX_NUM = 50;

    public static class AlgoEventData{
        public int ret_code;
        public int algoWarnType;
        public AlgoAdasResult algoAdasResult;

        /**
         * Leaves ret_code and algoWarnType at 0 and algoAdasResult null, so readers must check the
         * result before using it.
         */
        public AlgoEventData(){

        }

        public int getWarnType(){
            return algoWarnType;
        }

        /**
         * Sets only the return code; algoWarnType stays 0 and algoAdasResult stays null.
         */
        public AlgoEventData(int ret_code){
            this.ret_code = ret_code;
        }
        /**
         * ret_code stays 0 with this constructor.
         */
        public AlgoEventData(int algoWarnType, AlgoAdasResult adasResult){
            this.algoWarnType = algoWarnType;
            this.algoAdasResult = adasResult;
        }

        public static class AlgoAdasResult{
            public AlgoAdasFcwResult algoAdasFcwResult;
            public AlgoAdasLdwResult algoAdasLdwResult;
            public AlgoAdasPedResult algoAdasPedResult;
            public AlgoAdasCalibResult algoAdasCalibResult;

            /**
             * Replaces each null argument with a default-constructed result, so none of the four
             * fields is null once construction ends. For example, new AlgoAdasResult(fcw, null,
             * null, null) keeps fcw and gets empty lane, pedestrian and calibration results. Those
             * defaults still hold null arrays except where their own constructors allocate them.
             */
            public AlgoAdasResult(AlgoAdasFcwResult fcwResult,
                                  AlgoAdasLdwResult ldwResult,
                                  AlgoAdasPedResult pedResult,
                                  AlgoAdasCalibResult calibResult){
                this.algoAdasFcwResult = (fcwResult == null ? (new AlgoAdasFcwResult()) : fcwResult);
                this.algoAdasLdwResult = (ldwResult == null ? (new AlgoAdasLdwResult()) : ldwResult);
                this.algoAdasPedResult = (pedResult == null ? (new AlgoAdasPedResult()) : pedResult);
                this.algoAdasCalibResult = (calibResult == null ? (new AlgoAdasCalibResult()) : calibResult);
            }

            public static class AlgoAdasCalibResult {
                public int calib_history;
                public int calib_process;
                public float vpx;
                public float vpy;

                public AlgoAdasCalibResult(){

                }
                public AlgoAdasCalibResult(int calib_history ,
                                           int calib_process ,
                                           float vpx,
                                           float vpy) {
                    this.calib_history = calib_history;
                    this.calib_process = calib_process;
                    this.vpx = vpx;
                    this.vpy = vpy;
                }
            }

            public static class AlgoAdasPedResult {
                public int objsize;
                public int cipp;
                public int warn;
                public AlgoObject[] objects;

                /**
                 * Allocates ALGO_ADAS_OBJ_MAX_NUM (50) slots, each null, while objsize stays 0.
                 */
                public AlgoAdasPedResult() {
                    objects = new AlgoObject[KyEventData.ALGO_ADAS_OBJ_MAX_NUM];
                }

                /**
                 * Nothing checks that objsize matches objects.length or stays within the 50-slot
                 * capacity used by the default constructor.
                 */
                public AlgoAdasPedResult(int objsize,
                                         int cipp,
                                         int warn,
                                         AlgoObject[] objects) {
                    this.objsize = objsize;
                    this.cipp = cipp;
                    this.warn = warn;
                    this.objects = objects;
                }
            }

            public static class AlgoAdasLdwResult {
                public int state;
                public int lineNum;
                public float laneWidth;
                public AlgoLdwLine[] line;
                public AlgoLdwLine[] line_image;
                public AlgoLdwStraightLine[] line_straight;

                /**
                 * Only line_straight is allocated, with two null entries; line and line_image stay
                 * null and lineNum stays 0.
                 */
                public AlgoAdasLdwResult() {
                    line_straight = new AlgoLdwStraightLine[2];
                }

                /**
                 * laneWidth is the last parameter even though it is declared before the arrays, so
                 * positional calls must follow this order.
                 */
                public AlgoAdasLdwResult(int state,
                                         int lineNum,
                                         AlgoLdwLine[] line,
                                         AlgoLdwLine[] line_image,
                                         AlgoLdwStraightLine[] line_straight,
                                         float laneWidth) {
                    this.state = state;
                    this.lineNum = lineNum;
                    this.line = line;
                    this.line_image = line_image;
                    this.laneWidth = laneWidth;
                    this.line_straight = line_straight;
                }
            }

            public static class AlgoAdasFcwResult {
                public int objsize;
                public int cipv;
                public int warn;

                public AlgoObject[] objects ;

                /**
                 * Unlike the pedestrian default, objects stays null here, so code reading a
                 * default FCW result must check it before indexing.
                 */
                public AlgoAdasFcwResult() {

                }

                public AlgoAdasFcwResult(int objsize,
                                         int cipv,
                                         int warn,
                                         AlgoObject[] objects) {
                    this.objects = objects;
                    this.cipv = cipv;
                    this.warn = warn;
                    this.objsize = objsize;
                }

                /**
                 * Returns the stored count as given; it is not derived from objects.length.
                 */
                public int getObjsize(){
                    return objsize;
                }
            }
        }
    }



}
