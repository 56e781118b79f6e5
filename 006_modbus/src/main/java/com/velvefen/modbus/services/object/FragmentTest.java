/*
 * Prints sample fragment header bytes, where bit 0x80 marks a fragment in process, 0x40 marks the
 * last fragment, and bits 0 to 2 hold a sequence number. main runs fifteen ordinary fragments and
 * then one last fragment, clearing protocolBits before setting the bits each time.
 */
package com.velvefen.modbus.services.object;

/**
 * Test fragmentation
 */
public class FragmentTest {
    
    byte protocolBits = 0;
    
    private void SetFragmentInProcess(){
        // protocolBits is widened to int, which sign-extends once 0x80 is set, but the cast back
        // to byte keeps only the low eight bits.
        int fragment_br = protocolBits;
        fragment_br |= 0x80;
        protocolBits = (byte) fragment_br;
        
    }
    
    private void SetLastFragmentIndicator(){
        int fragment_br = protocolBits;
        fragment_br |= 0x40;
        protocolBits = (byte) fragment_br;
        
    }
    
    private void ResetLastFargmentIndicator(){
        int fragment_br = protocolBits;
        fragment_br &= ~0x40;
        protocolBits = (byte) fragment_br;
        
    }
    
    /**
     * Only the low three bits of sequence are kept, so numbering wraps every eight: sequence 9
     * writes 1.
     */
    private void SetSequenceNumber(int sequence){
        int fragment_br = protocolBits;
        // LSB
        if ((sequence & 1) == 1) 
            fragment_br |= 1;
        else 
            fragment_br &= ~1;
        
        if (((sequence & 2) >> 1) == 1)
            fragment_br |= 2;
        else
            fragment_br &= ~2;
        
        // MSB
        if (((sequence & 4) >> 2) == 1)
            fragment_br |= 4;
        else
            fragment_br &= ~4;
        
        protocolBits = (byte) fragment_br;
    }
    
    public static void main(String args[]){
        int numberFragments = 16;
        FragmentTest ft = new FragmentTest();
        
        for (int i=0; i < numberFragments-1; i++){
            ft.protocolBits = 0;
            ft.ResetLastFargmentIndicator();
            ft.SetSequenceNumber(i);
            ft.SetFragmentInProcess();
            
            // Masking with 0xFF stops the sign-extended byte from printing as ffffff85, so
            // fragment 5 prints 85.
            System.out.println("fragment_br " + i + ": "+ Integer.toHexString(ft.protocolBits & 0xFF));
        }
        
        // last bit
        ft.protocolBits = 0;
        // With sequence 15, the last header is 0x80|0x40|7, which prints as c7.
        ft.SetLastFragmentIndicator();
        ft.SetSequenceNumber(numberFragments-1);
        ft.SetFragmentInProcess();
        
        System.out.println("last bit " +  Integer.toHexString(ft.protocolBits & 0xFF));
        
        int test = 7;
        System.out.println(Integer.toHexString(0x80 | test));

    }
    
}
