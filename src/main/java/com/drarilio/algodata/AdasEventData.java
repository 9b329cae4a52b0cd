/*
 * Carries one ADAS algorithm result as nested public data objects, using the AlgoObject,
 * AlgoLdwLine and Point2f types inherited from BaseData. AlgoEventData wraps a return code, a
 * warning type and an AlgoAdasResult. AlgoAdasResult groups forward-collision, lane, pedestrian
 * and calibration results, which are built first and passed up. Constructors keep arrays and
 * objects by reference, and only some default constructors allocate arrays.
 */
package com.drarilio.algodata;

public class AdasEventData extends BaseData{
    /**
     * Size of the pedestrian default object array. It is package-private, so it is visible only
     * within this package.
     */
    static final int ALGO_ADAS_OBJ_MAX_NUM = 50;
    public static class AlgoEventData{
        public int ret_code;
        public int algoWarnType;
        public AlgoAdasResult algoAdasResult;

        /**
         * Leaves every field at 0 or null, so algoAdasResult in particular must be null-checked.
         */
        public AlgoEventData(){

        }

        public int getWarnType(){
            return algoWarnType;
        }

        /**
         * Sets only the return code; algoAdasResult stays null.
         */
        public AlgoEventData(int ret_code){
            this.ret_code = ret_code;
        }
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
             * Each null argument is replaced with a default-constructed result, so all four fields
             * are non-null when construction ends. For example, passing (fcw, null, null, null)
             * gives empty lane, pedestrian and calibration results alongside fcw.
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
                 * Creates 50 null slots (ALGO_ADAS_OBJ_MAX_NUM) while objsize stays 0.
                 */
                public AlgoAdasPedResult() {
                    objects = new AlgoObject[AdasEventData.ALGO_ADAS_OBJ_MAX_NUM];
                }

                /**
                 * No check ties objsize to objects.length or to the 50-slot capacity.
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
                public int lanes_change;
                public AlgoLdwLine[] line;
                public AlgoLdwLine[] line_image;
                public float laneWidth;
                public int distance_line_num;
                /**
                 * distance_line_num is stored separately, and nothing ties it to this array's
                 * length.
                 */
                public Point2f[][] distance_line;

                /**
                 * new Point2f[6][2] creates six inner arrays of two entries each, all null. So
                 * distance_line[i][j] can be indexed for i below 6 and j below 2 without an
                 * exception, but it holds no point. line and line_image stay null.
                 */
                public AlgoAdasLdwResult() {
                    distance_line = new Point2f[6][2];
                }

                /**
                 * laneWidth sits between the line arrays and distance_line_num, so positional
                 * calls must follow this order.
                 */
                public AlgoAdasLdwResult(int state ,
                                         int lineNum,
                                         int lanes_change,
                                         AlgoLdwLine[] line,
                                         AlgoLdwLine[] line_image,
                                         float laneWidth,
                                         int distance_line_num,
                                         Point2f[][] distance_line) {
                    this.state = state;
                    this.lineNum = lineNum;
                    this.lanes_change = lanes_change;
                    this.line = line;
                    this.line_image = line_image;
                    this.laneWidth = laneWidth;
                    this.distance_line_num = distance_line_num;
                    this.distance_line = distance_line;
                }
            }

            public static class AlgoAdasFcwResult {
                public AlgoObject[] objects ;
                public int cipv;
                public int warn;
                public int objsize;

                /**
                 * Unlike the pedestrian default, objects stays null here, so it needs a null check
                 * before indexing.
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
                 * Returns the stored count, not objects.length.
                 */
                public int getObjsize(){
                    return objsize;
                }
            }
        }
    }



}
