/*
 * Runs two result processors one after the other, passing the columns one produces on as the input
 * columns of the next, and reports the last columns set as the final result.
 */
package TordeVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Composite aggregate of other result processors
 *
 */
class CompositeResultProcessor  implements ResultProcessor
{
  private List<ResultProcessor> processors;

  /**
   * Creates a composite of the two given result processors
   * @param first processor called first
   * @param second processor called second
   */
  public CompositeResultProcessor(ResultProcessor first, ResultProcessor second)
  {
    processors = new ArrayList<ResultProcessor>();
    processors.add(first);
    processors.add(second);
  }

  /**
   * Process the given result
   */
  @Override
  public void process(ProcessResult res)
  throws Exception
  {
    // If null leave
    if(processors == null)
    {
      return;
    }

    ColumnInfo[] resCols = null;

    // Start with the first info
    ProcessResult nextRes = 
      new ProcessResult(res.source, res.columns);
    Iterator ite = processors.iterator();
    while(ite.hasNext())
    {
      //For each result processor in the list
      ResultProcessor proc = (ResultProcessor) ite.next();

      //Call the process callback passing in next result
      proc.process(nextRes);

      //If the function set the columns to process then
      //use them for the next processor other wise use
      //the old columns
      if(nextRes.resultColumns != null)
      {
        //update the columns
        resCols = nextRes.resultColumns;

        //construct the next result
        nextRes = 
          new ProcessResult(res.source, resCols);
      }
      else
      {
         nextRes = 
           new ProcessResult(res.source, 
                      nextRes.columns);
      }
    }
    //once all processors have set their columns - update the
    //original columns e.g. the reference we were passed in
    res.resultColumns = resCols;
  }
}
