/*
 * Checked exception that records where an invalid symbol was found: the element, a message, and a
 * module and row/column cell set after construction. GetFullMessage joins these into one line, and
 * any part never set stays an empty string.
 */
package sybetro.project.binary;

public class NotValidSymbolException extends Exception {
    private String  module_name = "";
    private String  row = "";
    private String  column = "";    
    private String  element = "";
    /**
     * Kept apart from Throwable's own message, which the constructors leave unset, so read it
     * through GetFullMessage.
     */
    private String  message  = "";
    
    public NotValidSymbolException(String element, String message){
        
        this.element = element;
        this.message = message;
    }
    
    public NotValidSymbolException(String element){
        this.element = element ;
    }
    
    public void SetRow(int row){
        this.row = row + "";
    }
    public void SetRow(String row){
        this.row = row;
    }
    
    public void SetColumn(int column){
        this.column = column + "";
    }
    
    public void SetColumn(String column){
        this.column = column ;
    }
    
    public void SetModule(String module){
        this.module_name = module;
    }
    
    public String GetFullMessage(){
        StringBuilder buffer = new StringBuilder();
        buffer.append("Module:").append(module_name);
        buffer.append(". ");
        // With module "main", row 3, column 5, element "X1" and message "unknown", the result is
        // "Module:main. Cell{3,5}: X1 unknown".
        buffer.append("Cell{").append(row).append(",").append(column).append("}:");
        if(!element.isEmpty()){
            buffer.append(" ").append(element);
        }
        buffer.append(" ").append(message);
        
        return buffer.toString();
    }    
}
