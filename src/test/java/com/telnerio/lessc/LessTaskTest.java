/*
 * Tests an Ant task by writing a build file into a temporary folder, declaring the task with
 * taskdef and running its target. Each test writes .less sources under less/, then either reads
 * the generated CSS or inspects the BuildException. build runs the target, and failure runs it
 * expecting that exception and returns it.
 */
package com.telnerio.lessc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.asual.lesscss.LessException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the task through a build file, as Ant declares and wires it.
 */
public class LessTaskTest
{
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so files never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private void write(String name, String text) throws IOException
    {
        FileUtils.writeStringToFile(new File(dir.getRoot(), name), text, StandardCharsets.UTF_8);
    }

    private String read(String name) throws IOException
    {
        return FileUtils.readFileToString(new File(dir.getRoot(), name), StandardCharsets.UTF_8);
    }

    private void build(String attributes) throws IOException
    {
        // The attributes text is spliced straight into the lessc element, so it must start with a
        // space; the fileset always reads the less folder.
        write("build.xml", "<project default='t'>"
            + "<taskdef name='lessc' classname='com.telnerio.lessc.LessTask'/>"
            + "<target name='t'><lessc" + attributes + ">"
            + "<fileset dir='less'/></lessc></target></project>");
        Project project = new Project();
        project.init();
        // else surefire's basedir property wins over the build file's folder
        project.setUserProperty("basedir", dir.getRoot().getPath());
        // Parsing build.xml here makes relative paths such as less and out/css resolve inside the
        // temporary folder.
        ProjectHelper.configureProject(project, new File(dir.getRoot(), "build.xml"));
        project.executeTarget("t");
    }

    private BuildException failure(String attributes) throws IOException
    {
        try
        {
            build(attributes);
        }
        catch (BuildException e)
        {
            return e;
        }
        // Reached only when the build finished without throwing, which fails the test.
        throw new AssertionError("no BuildException");
    }

    @Test
    public void compilesEachFileAtItsRelativePath() throws IOException
    {
        write("less/a.less", "@c: #123456; p { color: @c; }");
        write("less/sub/b.less", "nav { a { margin: 0; } }");
        // Trace: less/sub/b.less should become out/css/sub/b.css, keeping the subfolder and
        // swapping the extension.
        build(" destDir='out/css'");
        assertTrue(read("out/css/a.css").contains("color: #123456"));
        assertTrue(read("out/css/sub/b.css").contains("nav a"));
    }

    @Test
    public void failsWithoutDestDir() throws IOException
    {
        // No less folder exists here, yet the destDir message is expected, so that check must run
        // before the fileset is read.
        assertEquals("destDir must be specified", failure("").getMessage());
    }

    @Test
    public void failsOnLessSyntaxError() throws IOException
    {
        write("less/bad.less", "p { color: ");
        // The compiler's LessException is expected as the cause of the BuildException rather than
        // thrown directly.
        assertTrue(failure(" destDir='css'").getCause() instanceof LessException);
    }
}
