/*
 * Entry point: stores an optional trimmed first argument as the file to load, then creates, shows
 * and starts a Rep.
 */
import ch.steph.rep.Rep;

public class jRep extends Rep
{
public static void main(String[] args)
  {
    try
    {
		if ((args != null) && (args.length > 0))
		{
	        jRep.loadFileName = args[0].trim();
		}
		else
		{
	        jRep.loadFileName = null;
		}
    	Rep c = new Rep();
    	c.show();
    	c.startServer();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }//main()
}//class
