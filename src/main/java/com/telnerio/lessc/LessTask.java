/*
 * Ant task that compiles LESS files from any number of nested filesets into CSS files under one
 * destination directory. Ant calls setDestDir and addFileset while configuring the task, then
 * execute, which requires destDir and passes every included file through a single LessEngine.
 */
package com.telnerio.lessc;

import com.asual.lesscss.LessEngine;
import com.asual.lesscss.LessException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

public class LessTask extends Task
{
    private File destDir;
    /**
     * As a HashSet, the order in which filesets are compiled is unspecified.
     */
    private Set<FileSet> source;

    public LessTask()
    {
        source = new HashSet<FileSet>();
    }

    public void setDestDir(File destDir)
    {
        this.destDir = destDir;
    }

    public void addFileset(FileSet set)
    {
        source.add(set);
    }

    public void execute() throws BuildException
    {
        if (destDir == null)
        {
            throw new BuildException("destDir must be specified");
        }

        LessEngine engine = new LessEngine();

        // Compile every file of the source filesets into a .css file under the destination directory

        try
        {
            for (FileSet set : source)
            {
                DirectoryScanner scanner = set.getDirectoryScanner(getProject());
                String[] files = scanner.getIncludedFiles();
                File basedir = scanner.getBasedir();
                for (String file : files)
                {
                    final File lessFile = new File(basedir, file);
                    // The relative path is kept and only the last extension replaced, so
                    // "sub/a.min.less" becomes destDir/sub/a.min.css.
                    final File cssFile = new File(destDir, FilenameUtils.removeExtension(file) + ".css");

                    // Creates any missing subdirectories from the relative path before compile
                    // writes the output.
                    cssFile.getParentFile().mkdirs();

                    engine.compile(lessFile, cssFile);
                }
            }
        }
        catch (LessException e)
        {
            // The first failing file aborts the remaining files and fails the build.
            throw new BuildException(e);
        }
        catch (IOException e)
        {
            throw new BuildException(e);
        }
    }
}
