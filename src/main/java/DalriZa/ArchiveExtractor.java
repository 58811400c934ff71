/*
 * Extracts one member of a compressed archive read through CompressedInputStream into a file, or
 * in mode 1 copies the source bytes unchanged into a file. openSource picks the source in a fixed
 * order: the input stream, then the archive file path, then the in-memory byte array. prepare
 * reads the member header and derives the output names. extract then writes the member, reads its
 * trailer and moves the stream to the next member. zipStream, prepared and memberIndex are shared
 * between these calls, and any failure closes zipStream and sets it to null so the next call
 * reopens the source from its start.
 */
package DalriZa;

public class ArchiveExtractor
  extends ArchiveComponent
  implements ByteSink
{

  /**
   * Position of the current member in a multi-member stream; openSource sets it to 0, extract
   * increments it after each member, and computeUnzippedName builds names from it.
   */
  private int memberIndex = 0;

  /**
   * Set by prepare once names are derived, so a later prepare returns at once; extract clears it
   * after each member and openSource clears it for a new stream.
   */
  private boolean prepared = false;

  /**
   * Opened lazily by openSource; null means no stream is open yet or the last one was closed after
   * a failure.
   */
  private CompressedInputStream zipStream = null;

  /**
   * Directory prefix for written files; setArchivePath leaves it empty or ending in a separator,
   * so it is concatenated directly with fileName.
   */
  protected String outputPath = "";

  /**
   * 0 decompresses the member; 1 copies the source as is through copyToFile.
   */
  private int compressionMode = 0;

  private java.io.InputStream sourceStream = null;

  /**
   * Third-choice source, used only when there is no input stream and no archive file; reset clears
   * it.
   */
  private byte[] sourceBytes = null;

  private byte[] emptyBytes = ArchiveExtractor.EMPTY_BYTES;

  /**
   * When the header carries no original name, prepare fills outputName from computeZippedName if
   * this is set.
   */
  private boolean suggestCompressedName = false;

  /**
   * Taken from the member header by prepare; the FileComment property can also read or overwrite
   * it.
   */
  private String fileComment = "";

  /**
   * The member's original name from the header, or a derived name; computeUnzippedName prefers it
   * when choosing fileName.
   */
  private String outputName = "";

  /**
   * Name of the file that is written, relative to outputPath.
   */
  private String fileName = "";

  private long decompressedSize = 0L;

  @Override
  public void write(byte[] arr, int startIndex, int count)
  {
    // Passes the received array and count to listeners as a data event, tagged with the archive
    // file and the bytes processed so far.
    fireDataEvent(arr, count, archiveFile, bytesProcessed);
  }

  public ArchiveExtractor(Object aSource, Object aDest)
  {
    // aDest goes to the base class, and aSource becomes the listener only if it implements
    // ArchiveListener.
    super(aDest);
    if (aSource instanceof ArchiveListener)
    {
      listener = (ArchiveListener)aSource;
    }
  }

  public void setOutputName(String aValue) throws ComponentException
  {
     if( isBusy()) raiseError(125,"Component is busy.");
    outputName = validateName(aValue);
  }

  public String getFileName()
  {
    return fileName;
  }

  public void setFileName(String aValue) throws ComponentException
  {
    if( state == 2 ) raiseError(125,"Component is busy.");
    fileName = validatePath(aValue);
  }

  public long getDecompressedSize()
  {
    // Once prepared with an open stream, the size comes from the archive header; otherwise the size
    // of the file named by fileName, or -1 if absent.
    if (prepared && zipStream != null) return zipStream.getUncompressedSize();
    java.io.File sf = new java.io.File(getFileName());
    if (sf.exists()) return sf.length();
    return -1;
  }

  public void setCompressionMode(int aValue)
  {
    // Values other than 0 or 1 leave the current mode unchanged.
    if( (aValue == 0) || (aValue == 1) ) compressionMode = aValue;
  }

  private void openSource()
  {
    // An already open stream is kept, so repeated calls read on from the current position instead
    // of restarting.
    if( zipStream == null )
    {
      try
      {
        if (inputStream != null)
        {
          zipStream = new CompressedInputStream(inputStream);
          // Only the caller's stream receives the closeInputStream setting; the other sources are
          // opened here.
          zipStream.setCloseSource( closeInputStream );
        }
        else if (archiveFile.length() > 0)
        {
          zipStream = new CompressedInputStream(new java.io.FileInputStream(archiveFile));
        }
        else if( sourceBytes != null &&
                 sourceBytes.length > 0 )
        {
          zipStream = new CompressedInputStream(new java.io.ByteArrayInputStream(sourceBytes));
        }
      }
      catch( java.io.IOException ex )
      {
        // A stream that was partly opened is closed before the failure is rethrown; errors from
        // that close are dropped so the original error is reported.
        try
        {
          if (zipStream != null)
          {
            zipStream.close();
          }
        }
        catch (java.io.IOException ex2)
        {
        }
        throw new ComponentException( ex );
      }
      // Reached only after a new stream was opened without error; the new stream starts at its
      // first member and still needs its header read.
      memberIndex = 0;
      prepared = false;
    }
  }

  public boolean isAvailable()
  {
    // Open failures are swallowed, so a missing or unreadable source just reports false.
    try
    {
      openSource();
    }
    catch (ComponentException ex)
    {
    }
    // True only when a stream exists, is not finished and is valid, so it is false once the last
    // member has been read.
    return zipStream == null ? false : (zipStream.isFinished() ? false : zipStream.isValid());
  }

  @Override
  protected String getPropertyValue(PropertyArg anArgID) throws ComponentException
  {
    String result = "";
    // Each supported name handles both get and set; a set leaves result as "", and a get returns
    // the value as text.
    if( anArgID.is( "writetoprogressevent" ) )
    {
      if( anArgID.isGet() )
      {
        result = isWriteToProgressEvent() + "";
      }
      else setWriteToProgressEvent( anArgID.getBoolean() );
    }
    else if( anArgID.is( "FileComment" ) )
    {
      if( anArgID.isGet() )
      {
        result = fileComment;
      }
      else fileComment = anArgID.getString();
    }
    else if( anArgID.is( "FileDecompressedSize" ) )
    {
      // FileDecompressedSize can only be read here; a set goes to the base class.
      if( anArgID.isGet() )
      {
        result = getDecompressedSize() + "";
      }
      else result = super.getPropertyValue( anArgID );
    }
    else if( anArgID.is( "SuggestCompressedName" ) )
    {
      if( anArgID.isGet() )
      {
        result = suggestCompressedName + "";
      }
      else suggestCompressedName = anArgID.getBoolean();
    }
    else
    {
      result = super.getPropertyValue( anArgID );
    }
    return result;
  }

  @Override
  public void reset(String aKind) throws ComponentException
  {
    super.reset( aKind );
    sourceBytes = null;
    // zipStream is set to null even when close throws, so the next openSource always opens a fresh
    // stream.
    if (zipStream != null)
    {
      try
      {
        zipStream.close();
      }
      catch (java.io.IOException ex)
      {
        throw new ComponentException( ex );
      }
      finally
      {
        zipStream = null;
      }
    }
  }

  public void setArchivePath( String aPath ) throws ComponentException
  {
    outputPath = validatePath(aPath);
    // For example "out" becomes "out" plus pathSeparator, while "out/" and "" stay as they are.
    if( ! aPath.equals( "" ) && ! endsWithSeparator( aPath ))
      outputPath += pathSeparator;
  }

  protected boolean endsWithSeparator(String fname)
  {
    if( fname.length() == 0) return false;
    char c = fname.charAt(fname.length()-1);
    return (c == '/') || (c == '\\');
  }

  public void extract() throws ComponentException
  {
    // The cancel flag is cleared first so that a cancellation from an earlier call does not stop
    // this one.
    cancelled = false;

    if( isBusy() )
      raiseError( 125, "Component is busy." );

    // One of the three sources must be present, or error 119 is raised before anything is opened.
    if( (inputStream == null) &&
        (archiveFile.equals(""))
            && ( sourceBytes == null || sourceBytes.length <= 0))
      raiseError( 119, "A valid archive stream or filename must be specified." );

    if( compressionMode == 1 )
    {
      // Mode 1 skips decompression and all member events, and never touches zipStream.
      copyToFile();
      return;
    }

    try
    {
      bytesProcessed = 0;

      // File.length gives 0 for a path that does not exist, so a stream or byte source reports a
      // total of 0.
      totalBytes = new java.io.File( archiveFile ).length();

      openSource();

      // prepare returns at once if it already ran, so names set by an earlier prepare call are
      // kept.
      prepare();

      state = 3;

      // A one-element array lets the listener report a cancellation of this entry back to this
      // method.
      boolean[]  cancelParam = new boolean[1];
      cancelParam[0] = false;

      fireBeginFile( memberIndex, cancelParam );

      // a skipped entry is still read through to keep the stream in step
      if( cancelParam[0] )
        skipEntry( zipStream, 0 );
      else
      {
        if( !outputPath.equals("") )
        {
          java.io.File dir = new java.io.File( outputPath );
          // Creates any missing parent folders of the output directory; an existing directory is
          // left as it is.
          dir.mkdirs();
        }

        if( !extractEntry(
          outputPath.length() > 0 ? outputPath + fileName : fileName,
          outputName,
          zipStream,
          zipStream.getEntrySize(), 0, false, null ) )
        {
          // When the entry is not written, its data is read through anyway so the trailer that
          // follows can still be read.
          skipEntry( zipStream, 0 );
        }
      }

      // A cancellation during the copy skips the trailer, the move to the next member and the
      // end-of-file event.
      if( !cancelled )
      {
        zipStream.readTrailer();

        zipStream.nextMember();

        // memberIndex also feeds the generated ".N" names.
        fireEndFile( memberIndex++ );

        fireProgress( 0 );
      }

      state = 1;
      // Cleared so that the next extract reads the header of the next member.
      prepared = false;
    }
    catch( Exception ex )
    {
      // Any failure closes the stream and drops it, so the next call reopens the source from its
      // first member.
      try
      {
        if( zipStream != null )
        {
          zipStream.close();
        }
      }
      catch( Exception ex2 )
      {
      }
      zipStream = null;
      handleError( ex );
      return;
    }
    finally
    {
      // Runs on every exit, so state ends at 0 even after it was set to 1 on success.
      state = 0;
    }
  }

  private void skipEntry(java.io.InputStream str,
                           int prepProgress)
      throws java.io.IOException, ComponentException
  {
    // Reads into a bufferSize buffer until read returns 0 or less or the operation is cancelled,
    // and fires progress after each chunk; str must be a CompressedInputStream because of the
    // cast.
    byte[] buf = new byte[ bufferSize ];
    int count = 0;
    while((count = str.read(buf,0,buf.length))>0 && !cancelled)
    {
      bytesProcessed = ((CompressedInputStream)str).getPosition();
      fireProgress(0);
    }
  }

  public void prepare() throws ComponentException
  {
    if( isBusy() )
      raiseError( 125, "Component is busy." );

    if( (inputStream == null) &&
        (archiveFile.equals(""))
            && ( sourceBytes == null || sourceBytes.length <= 0) )
      raiseError( 119, "A valid archive filename must be specified." );

    try
    {
      // The checks above still run on a repeat call, so a busy component raises an error even when
      // it is already prepared.
      if( prepared ) return;

      // mode 1 copies the data as is, so only the names are derived here
      if( compressionMode == 1 )
      {
        String fn = archiveFile;
        String sn = "";
        // With only an input stream in mode 1 there is no name to derive, and prepared stays
        // false.
        if( fn.equals( "" ) )
        {
          if( sourceBytes != null && sourceBytes.length > 0 )
          {
            sn = "temp" + ".uncompressed";
          }
          else return;
        }
        else
        {
          sn = fileNameOf( archiveFile );
          // When fileNameOf yields "data.Z" the name is "data", and for "data.bin" it is
          // "data.bin.uncompressed".
          if( sn.endsWith( ".Z" ))
          {
            sn = sn.substring( 0, sn.lastIndexOf( ".Z" ) );
          }
          else sn += ".uncompressed";
        }
        outputName = sn;
        fileName = sn;
        prepared = true;
      }
      else
      {
        openSource();

        // When no usable member is found, prepared is still set but the names keep their earlier
        // values.
        if (isAvailable())
        {
          zipStream.setEntryEncoding(entryEncoding);

          // An empty headerEncoding tells the stream to ignore any encoding given in the header.
          if (TextUtil.isEmpty(headerEncoding))
          {
            zipStream.ignoreHeaderEncoding();
          }

          fileComment = zipStream.getComment();
          outputName = zipStream.getOriginalName();
          if (TextUtil.isEmpty(outputName) && suggestCompressedName)
          {
            outputName = computeZippedName();
          }
          // Called after outputName is set above, because computeUnzippedName prefers it.
          fileName = computeUnzippedName();

          decompressedSize = zipStream.getEntrySize();
        }
        prepared = true;
      }
    }
    catch( java.io.IOException ex )
    {
      try
      {
        if( zipStream != null)
        {
          zipStream.close();
        }
      }
      catch( java.io.IOException ex2 )
      {
      }
      zipStream = null;
      throw new ComponentException( ex );
    }
  }

  /**
   * Prefers fileName; otherwise removes a ".gz" ending, in any letter case, from an archive name
   * longer than 4 characters, or appends ".zipped". For example "log.gz" gives "log" and "a.gz"
   * gives "a.gz.zipped".
   */
  private String computeZippedName()
  {
    String str = archiveFile + ".zipped";
    if( ! fileName.equals("") )
    {
      str = fileName;
    }
    else if( archiveFile.length() > 4 )
    {
      if( archiveFile.toLowerCase().endsWith(".gz") )
      {
        str = archiveFile.substring( 0, archiveFile.length() - 3 );
      }
    }
    return fileNameOf( str );
  }

  /**
   * Prefers outputName; otherwise a ".gz" archive name longer than 4 characters loses its ending,
   * with ".N" added for members after the first, and other names get ".N.unzipped". For example
   * "data.bin" gives "data.bin.0.unzipped" for member 0.
   */
  private String computeUnzippedName()
  {
    String str = archiveFile + "."+ memberIndex + ".unzipped";
    if( ! outputName.equals("") )
    {
      str = outputName;
    }
    else if( archiveFile.length() > 4 )
    {
      if( archiveFile.toLowerCase().endsWith(".gz") )
      {
        // For the second member of "a.gz" (memberIndex 1) this gives "a.1".
        str = archiveFile.substring( 0, archiveFile.length() - 3 ) + (memberIndex > 0 ? "." + memberIndex : "");
      }
    }
    return fileNameOf( str );
  }

  private void copyToFile() throws ComponentException
  {
    if( isBusy() )
      raiseError( 125, "Component is busy." );
    if( (archiveFile.equals(""))
            && ( sourceBytes == null || sourceBytes.length <= 0))
      raiseError( 119, "A valid archive filename must be specified." );

    // prepare fills fileName when it is not yet set, and the output path is built from it below.
    if( state != 1 ) prepare();

     java.io.InputStream src = null;
     java.io.OutputStream dest = null;
    // The caller's stream is closed only when closeInputStream is set; streams opened here are
    // always closed.
    boolean mustClose = true;

    try
    {
      if (inputStream != null)
      {
        src = inputStream;
        mustClose = closeInputStream;
      }
      else
      if (!archiveFile.equals(""))
      {
        src = new java.io.FileInputStream(archiveFile);
      }
      else
      {
        src = new java.io.ByteArrayInputStream(sourceBytes);
      }

      dest = new java.io.FileOutputStream( outputPath + fileName );
    }
    catch( java.io.IOException ex )
    {
      try
      {
        if( mustClose && src != null ) src.close();
      }
      catch( java.io.IOException ex2 )
      {
      }
      // Any open failure, including creating the output file, is reported as error 119 naming
      // archiveFile.
      throw new ComponentException( 119, "Archive file " + archiveFile + " was not found." );
    }

    try
    {
      try
      {
        try
        {
          // available() is used only as the progress total; when it throws, the total is 0.
          totalBytes = src.available();
        }
        catch( Exception ex2 )
        {
          totalBytes = 0;
        }
        StreamUtil.copy( src, dest, listener, totalBytes );
      }
      catch(java.io.IOException ex)
      {
        throw new ComponentException( ex );
      }
    }
    finally
    {
      // Both streams are closed on every exit, and close errors are dropped so they do not hide an
      // error from the copy.
      try
      {
        if( mustClose && src != null ) src.close();
        if( dest != null ) dest.close();
      }
      catch( java.io.IOException ex2 )
      {
      }
    }
  }

  @Override
  protected void release()
  {
    // The field is set to null even when close fails; the close error is then rethrown as a
    // ComponentException.
    if (zipStream != null)
    {
      try
      {
        zipStream.close();
      }
      catch( Exception ex )
      {
        throw new ComponentException( ex );
      }
      finally
      {
        zipStream = null;
      }
    }
  }

}
