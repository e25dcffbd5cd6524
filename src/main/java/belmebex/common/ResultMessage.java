package belmebex.common;

import java.io.Serializable;

/**
 * ResultMessage
 * <p>- The result of a call to a bean: a code (0 is OK) and its text</p>
 */
public class ResultMessage implements Serializable {
  private int resultCode;
  private String resultString;

  public ResultMessage(int resultCode, String resultString) {
    this.resultCode = resultCode;
    this.resultString = resultString;
  }

  public int getResultCode() {
    return resultCode;
  }

  public void setResultCode(int resultCode) {
    this.resultCode = resultCode;
  }

  public String getResultString() {
    return resultString;
  }

  public void setResultString(String resultString) {
    this.resultString = resultString;
  }
}
