package sybetro.project.symbolsTable.view;

/**
 * Address cell value. Addresses matching SymbolsTab.addressFormat sort by their two-character
 * prefix and then numerically; any other address sorts as plain text.
 */
public class SymbolAddress implements Comparable<SymbolAddress>
{
    private String address;
    
    /**
     * An empty address is used for blank rows.
     */
    public SymbolAddress()
    {
        address="";
    }

    public SymbolAddress(String address)
    {
        this.address = address;
    }
    
    @Override
    public int compareTo(SymbolAddress o)
    {
        String s1 = address;
        String s2 = o.getAddress();
        try
        {
            // Both addresses must match the address format, otherwise fall back
            // to a plain string comparison.
            if(!(SymbolsTab.addressFormat.matcher(s1).matches() && SymbolsTab.addressFormat.matcher(s2).matches()))
                throw new NumberFormatException();
            String a1 = s1.substring(0, 2);
            String a2 = s2.substring(0, 2);
            // Same prefix, compare numbers: "MW3" comes before "MW12", although plain string order
            // would put it second.
            if(a1.equals(a2))
            {
                // Same address type, compare the numeric part after the prefix
                Integer i1 = Integer.parseInt(s1.substring(2));
                // A suffix that is not an integer makes parseInt throw, which drops through to the
                // plain string comparison.
                Integer i2 = Integer.parseInt(s2.substring(2));
                return i1.compareTo(i2);
            }
            else
            {
                // Address types differ so we already know the result:
                return a1.compareTo(a2);
            }
        }
        catch(NumberFormatException e)
        {
            // At least one of the address Strings was not in the address
            // format so just compare them lexicographically:
            return s1.compareTo(s2);
        }
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    @Override
    public String toString()
    {
        return address;
    }
}
