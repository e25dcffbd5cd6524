package belmebex.test.smsgateway;

/**
 *  This component is responsible for checking 
 *  the delivery status of the message or failure.
 */
public class Checker extends Thread{
    // identification of test task. 
    int index;
    // name of wav file for alarm.
    String wavfile;
    
    /**
     * Both values are stored as given, with no check on index or file name.
     */
    public Checker(int index, String wavfile){
            this.index = index;
            this.wavfile = wavfile;
    }
    
    public void run(){
    
    }
    
    void alarm(){
        
    }
}
