/*
 * Describes a sku by its upc, description, type, base price and optional price tiers. writeTo
 * sends all five fields, the tiers through SfTier.writeList. parse rebuilds a sku from an object
 * header and tagged entries and treats any list entry as a tier list. Tier arrays are copied both
 * when stored and when returned.
 */
package com.hp.mobile.networking.dto.server;

public final class SfSku implements com.hp.mobile.networking.RpcCall
{
    protected String upc;
    protected String description;
    protected String type;
    protected double price;
    protected SfTier[] tiers;


    public final String getMethod() { return "com.mercury.services.dto.SFSku"; }


    public final String getUpc()
    {
        return upc;
    }

    public final String getDescription()
    {
        return description;
    }

    public final String getType()
    {
        return type;
    }

    public final double getPrice()
    {
        return price;
    }

    /**
     * Copies the parsed array into the field; a null argument clears it.
     */
    private void setTiers(SfTier[] value)
    {
        tiers = null;

        if (value != null)
        {
            tiers = new SfTier[value.length];
            System.arraycopy(value, 0, tiers, 0, value.length);
        }
    }

    /**
     * Never returns null: an empty array stands for no tiers, and the copy keeps callers from
     * changing the stored array.
     */
    public final SfTier[] getTiers()
    {
        if (tiers != null)
        {
            SfTier[] result = new SfTier[tiers.length];
            System.arraycopy(tiers, 0, result, 0, tiers.length);
            return result;
        }
        else
            return new SfTier[0];
    }
    
    /**
     * Null tiers (a fixed price) are written as null.
     */
    public final void writeTo(com.caucho.hessian.micro.MicroHessianOutput o)
        throws java.io.IOException
    {
        o.c(this.getMethod());
        o.b("upc");
        o.b(upc);
        o.b("desc");
        o.b(description);
        o.b("type");
        o.b(type);
        o.b("price");
        o.a(price);	
        o.b("tiers");				
        SfTier.writeList(o, tiers);
        o.e();
    }


    public static SfSku parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        SfSku result = new SfSku();

        // Without tag 77 and then tag 116 at the start, parse gives back null rather than a sku.
        int tag = i.a();
        if (tag != 77) 
        	return null;
        
        tag = i.a();
        if (tag != 116) 
        	return null;

        // The type name read here is replaced by the element type of the next list.
        String elemTag = i.b();

        do
        {
            tag = i.a();
            if (tag == 122) 
            	return result;

            switch (tag)
            {
                case 83:
                {
                         String name = i.b( );
                         int  valueTag = i.a();

                         switch(valueTag)
                         {
                                case 83:
                                {
                                          String value = i.b();
                                          // These are separate ifs rather than an else-if chain,
                                          // but a name can match only one of them, so the effect
                                          // is the same.
                                          if (name.equals("upc"))             result.upc = value;         
                                          if (name.equals("desc"))            result.description = value; 
                                          if (name.equals("type"))            result.type = value;  

                                }
                                break;
                                case 68:
                                {
                                          double value = i.d();
                                          // The price is taken only from a double value; a price
                                          // under another value tag leaves 0.0.
                                          if (name.equals("price")) 
                                          	result.price = value;

                                }
                                break;
                                case 86:
                                {
                                	// Any list is read as tiers whatever its element type: a(1L),
                                	// the type via b(), a(1L), the count, that many SfTier.parse
                                	// calls, then the end marker.
                                	i.a(1L);
                                	elemTag = i.b(); //type
                                	i.a(1L);
                                	Integer size = i.c();					  			    
                                	SfTier[] array = new SfTier[size.intValue()];
                                	// An element without the object header comes back from
                                	// SfTier.parse as null, so the array, and so also getTiers,
                                	// can contain nulls.
                                	for (int idx = 0; idx < size.intValue(); idx++) 
                                		array[idx] = SfTier.parse(i);
                 			  			result.setTiers(array);
                 			  			i.a(1L); // end-marker:	        
                                		
                                }
                                break;                                
                                default:
                                {

                                }
                                break;
                        }

                }
                break;
                default:
                {

                }
                break;
            }
        }
        while (tag != 122);
        return result;
    }


}
