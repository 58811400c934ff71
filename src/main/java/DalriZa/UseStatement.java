package DalriZa;

/**
 * This specifies the source instance name.
 */
public class UseStatement extends SqlStatement {
   private String useName;

   /**
    * Creates a Use instance.
    */
   public UseStatement(TokenReader reader, ParseContext context) throws Exception {
      super(context);

      // The USE keyword must come first.
      reader.expect("USE");

      ParseHelper.init(this, reader);

      // Exactly one token names the source. Anything after it is a syntax error.
      useName = reader.next().text;

      if (!reader.atEnd() || (useName == null)) {
         throw reader.error(Messages.format("Syntax error near [{0}]", reader.position()));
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
   protected void copyFrom(SqlStatement statement) {
      super.copyFrom(statement);

      // Strings are immutable, so sharing the name with the original is enough.
      this.useName = ((UseStatement)statement).useName;
   }
}
