/*
 * Parses a login reply into a response holding arrays of tax items, products and finishes along
 * with the inherited status code and detail. parse walks tagged entries until 122. A value tag of
 * 86 introduces a typed list, and the list's element type name selects which parser fills the
 * array. The private setters copy each parsed array into its field, and products are handed out as
 * copies.
 */
package com.hp.mobile.networking.dto.server;

public final class LoginResponse extends com.hp.mobile.networking.NetworkError
{
    private TaxItem[] taxItems;
    private Product[] products;
    private FinishInfo[] finishes;

    /**
     * Copies the array so the field does not share storage with the caller's array; null clears
     * the field.
     */
    private void setTaxItems(TaxItem[] value)
    {
        taxItems = null;

        if (value != null)
        {
            taxItems = new TaxItem[value.length];
            System.arraycopy(value, 0, taxItems, 0, value.length);
        }
    }


    /**
     * Returns a fresh copy, or an empty array when no product list was parsed, so callers never
     * get null and cannot change the stored array.
     */
    public final Product[] getProducts()
    {
        if (products != null)
        {
            Product[] result = new Product[products.length];
            System.arraycopy(products, 0, result, 0, products.length);
            return result;
        }
        else
            return new Product[0];
    }


    private void setProducts(Product[] value)
    {
        products = null;

        if (value != null)
        {
            products = new Product[value.length];
            System.arraycopy(value, 0, products, 0, value.length);
        }
    }


    /**
     * Returns the stored array itself, or null when the reply carried no finish list.
     */
    public final FinishInfo[] getFinishes()
    {
        return finishes;
    }

    public LoginResponse()
    {

    }

    public static LoginResponse parse(com.caucho.hessian.micro.HessianReplyInput i)
        throws java.io.IOException
    {
        LoginResponse result = new LoginResponse();
        int  tag = 63;

        do
        {
            tag = i.a();

            boolean eof = tag == 122; if (eof) return result;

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
                                          if (name.equals("statusString")) result.setDetail(value);

                                }
                                break;
                                case 73:
                                {
                                          Integer value = i.c();
                                          if (name.equals("statusCode")) result.setCode(value.intValue());
                                }
                                break;
                                // A list entry is read in a fixed order: a(1L), the element type
                                // name from b(), a(1L) again, then the element count as an
                                // Integer. The elements and a trailing a(1L) are read only inside
                                // a matching branch.
                                case 86:
                                {
                                          i.a(1L);
                                          String elemTag = i.b();
                                          i.a(1L);

                                          // A negative count makes the array allocation throw
                                          // NegativeArraySizeException, and a count of zero yields
                                          // an empty array.
                                          Integer size = i.c();
                                          // Matching is by substring and tried in this order, so
                                          // an element type name containing both TaxItem and
                                          // SFProduct goes to the TaxItem branch.
                                          if (elemTag.indexOf("TaxItem") >= 0)    {
                                              TaxItem[] array = new TaxItem[size.intValue()];
                                              for (int idx = 0; idx < size.intValue(); idx++) array[idx] = TaxItem.parse(i);
                                              result.setTaxItems(array);
                                              i.a(1L); // end-marker:

                                          } else
                                          if (elemTag.indexOf("SFProduct") >= 0)    {
                                              Product[] array = new Product[size.intValue()];
                                              for (int idx = 0; idx < size.intValue(); idx++) array[idx] = Product.parse(i);
                                              result.setProducts(array);
                                              i.a(1L); // end-marker:

                                          }else
                                          if (elemTag.indexOf("SFFinish") >= 0)    {
                                              FinishInfo[] array = new FinishInfo[size.intValue()];
                                              for (int idx = 0; idx < size.intValue(); idx++) array[idx] = FinishInfo.parse(i);
                                              // Unlike the other two lists, the finish array is
                                              // stored directly without a copy.
                                              result.finishes = array;
                                              i.a(1L); // end-marker:

                                          }

                                }
                                break;
                                case 77:
                                {
                                          i.a(1L);
                                          i.b();
                                          if (name.equals("ccinfo"))    {CreditCardInfo.parse(i);}
                                          if (name.equals("baddr"))     {BillingAddress.parse(i);}
                                          if (name.equals("maddr"))     {MailingAddress.parse(i);}

                                }
                                break;
                                case 78:
                                {

                                }
                                break;
                                // A value tag outside 83, 73, 86, 77 and 78 sets code -1 and a
                                // message, and the loop carries on.
                                default:
                                {
                                        result.setCode(-1);
                                        result.setDetail("Login request has unknown tag '" + tag + "'");

                                }
                                break;
                            }

                }
                break;
                // Outer tag 78 reads nothing more, the same as the default branch.
                case 78:
                {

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
