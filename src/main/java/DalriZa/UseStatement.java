package DalriZa;

/**
 * This specifies the source instance name.
 */
public class UseStatement extends Statement2 {
   private String useName;

   /**
    * Creates a Use instance.
    */
   public UseStatement(TokenReader r, ParseContext context) throws Exception {
      super(context);

      // The USE keyword must come first.
      r.expect("USE");

      ParseHelper.init(this, r);

      // Exactly one token names the source. Anything after it is a syntax error.
      useName = r.next().text;

      if (!r.atEnd() || (useName == null)) {
         throw r.error(Messages.format("Syntax error near [{0}]", r.position()));
      }
   }

   /**
    * This overloaded version of the constructor is used solely for implementing
    * the clone method.
    */
   private UseStatement(ParseContext context) {
      super(context);
   }

   /**
    * Executes the statement.
    */
   @Override
   public void execute(Visitor visitor) throws Exception {
   }

   /**
    * Returns the name of source instance.
    */
   public String getUseName() {
      return useName;
   }

   /**
    * Creates a duplicate clone of this instance.
    */
   @Override
   public Object clone() {
      // The context passed here is null. The rest of the state comes from copyFrom.
      UseStatement clone = new UseStatement(null);

      clone.copyFrom(this);

      return clone;
   }

   @Override
   protected void copyFrom(Statement2 statement) {
      super.copyFrom(statement);

      // Strings are immutable, so sharing the name with the original is enough.
      this.useName = ((UseStatement)statement).useName;
   }
}
