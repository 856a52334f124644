package billing;

/**
 * Stand-in for the handset's SMS billing service, which is not available here: it sends
 * nothing and answers every purchase as unpaid. Only a test may make it answer paid.
 */
public final class SmsBilling
{
   private static boolean paid;

   private SmsBilling() {
   }

   /**
    * Asks the billing service to charge the fee of one item; true only when it was paid.
    */
   public static boolean pay(final String item) {
      return SmsBilling.paid;
   }

   // For tests only.
   public static void setPaid(final boolean paid) {
      SmsBilling.paid = paid;
   }
}
