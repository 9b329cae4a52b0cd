/*
 * Models what the rear-camera algorithm returns for one frame, as nested holders with public
 * fields. AlgoEventData wraps either an error code or a warning type plus an AlgoRearResult. That
 * result groups the lane-departure, rear-collision and calibration sub-results. Detected objects,
 * lane lines and distance lines travel as arrays beside their own count fields (objsize, lineNum,
 * distance_line_num), and nothing here checks that a count matches its array's length.
 */
package com.drarilio.algodata;

 public class RearEventData  extends  BaseData{
     static final int ALGO_ADAS_OBJ_MAX_NUM = 50;

     public static class AlgoEventData {

         /**
          * Success-path constructor: ret_code keeps its initializer of 0, which marks a valid
          * result.
          */
         public AlgoEventData(int algoWarnType,AlgoRearResult algoRearResult) {
             this.algoWarnType = algoWarnType;
             this.algoRearResult=algoRearResult;
         }

         public int getWarnType()
         {
             return algoWarnType;
         }
         // 后向图像处理结果返回值,0表示后视结果返回值，其他表示图像处理错误。
         public int ret_code = 0;
         // 算法后向碰撞预警的信息，.
         public int algoWarnType;
         // 算法后向处理结果。
         public AlgoRearResult algoRearResult;

         /**
          * Error-path constructor: algoWarnType stays 0 and algoRearResult stays null, so callers
          * need to check ret_code before reading the result.
          */
         public AlgoEventData(int ret_code)
         {
             this.ret_code = ret_code;
         }

         public static class AlgoRearResult{
             public AlgoRearLdwResult algoRearLdwResult;
             public AlgoRearRcwResult algoRearRcwResult;
             public AlgoRearCalibResult algoRearCalibResult;

             /**
              * Sets only the collision and calibration parts; algoRearLdwResult stays null unless
              * it is assigned through its public field.
              */
             public AlgoRearResult(AlgoRearResult.AlgoRearRcwResult algoRearRcwResult,AlgoRearResult.AlgoRearCalibResult algoRearCalibResult) {
                 this.algoRearRcwResult = algoRearRcwResult;
                 this.algoRearCalibResult = algoRearCalibResult;

             }
             public static class AlgoRearCalibResult{
                 // 该测试集已经泛化多少帧了(>=0),大于 temporal window 时,标定稳定
                 public int calib_history;
                 //过程状态,类似于calib_state不过更精细，0:标定未使用过，1：标定过程中(历史只有一帧有效)，2：标定过程中(历史窗口已满无法再加入帧)，3:标定完成
                 public int calib_process;
                 // 标定结果
                 public float vpx,vpy;

                 /**
                  * Leaves every field at zero, and a calib_process of 0 reads under its codes as
                  * calibration never used.
                  */
                 public AlgoRearCalibResult(){}
                 public AlgoRearCalibResult(int calib_history,int  calib_process,float vpx,float vpy) {
                     this.calib_history = calib_history;
                     this.calib_process = calib_process;
                     this.vpx = vpx;
                     this.vpy = vpy;
                 }
             }
             public static class AlgoRearRcwResult{
                 //障碍物信息。
                 public  AlgoObject objects[];
                 //CIPV位置获取，如果无pos是-1。
                 public int cipv;
                 //左CIPV位置获取，如果无pos是-1。
                 public int lipv;
                 //右CIPV位置获取，如果无pos是-1。
                 public int ripv;
                 //报警。0X0001：RCW报警。
                 public int warn;
                 //检测到的障碍物个数。
                 public int objsize;

                 /**
                  * Stores the caller's array as given and keeps objsize as a separate value;
                  * getObjsize returns that stored count, not objects.length.
                  */
                 public AlgoRearRcwResult(int objsize, int cipv,int lipv,int ripv, int warn, AlgoObject objects[]) {
                     this.objects = objects;
                     this.cipv = cipv;
                     this.lipv = lipv;
                     this.ripv = ripv;
                     this.warn = warn;
                     this.objsize = objsize;
                 }
                 public int getObjsize()
                 {
                     return  objsize;
                 }
             }
             public static class AlgoRearLdwResult{
                 // 后视LDW算法状态。DETECT_STATE：正常。LOST_STATE：丢车道线。
                 public int state;
                 //检测到的车道线个数。
                 public int lineNum;
                 //关于车道线的描述信息。
                 public AlgoLdwLine line[];
                 // 车道宽度。
                 public float laneWidth;
                 // 距离标志线条数
                 public int distance_line_num;
                 // 分别用点表示纵向线的上部分端点和下部分端点
                 public BaseData.Point2f distance_line[][] = new Point2f[6][2];

                 /**
                  * Keeps the default 6 by 2 distance_line array, whose Point2f slots all start as
                  * null until something fills them.
                  */
                 public AlgoRearLdwResult()
                 {}
                 /**
                  * Replaces the default 6 by 2 distance_line array with the caller's array of any
                  * shape; the unqualified Point2f resolves because RearEventData extends BaseData
                  * and inherits its member types.
                  */
                 public AlgoRearLdwResult(int state,int lineNum,AlgoLdwLine line[],float laneWidth,int distance_line_num,Point2f distance_line[][]) {
                     this.state = state;
                     this.lineNum = lineNum;
                     this.line = line;
                     this.laneWidth = laneWidth;
                     this.distance_line_num = distance_line_num;
                     this.distance_line = distance_line;

                 }

             }

         }
     }


}
