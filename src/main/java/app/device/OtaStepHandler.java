package app.device;

public interface OtaStepHandler {

  /**
   * Status values 0 to 2; onStep returns such a status.
   */
  int STATUS_NONE = 0;

  int STATUS_FIRST = 1;

  int STATUS_SECOND = 2;

  /**
   * 执行步骤。
   * @param step 步骤
   * @param devId 设备id
   * @param timeout 超时
   * @return 执行完后的状态
   */
  int onStep(int step, String devId, int timeout);
}
