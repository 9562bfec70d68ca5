package ch.schiller.semaft.activity.externalrecorder;

import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Visit;
import ch.schiller.ecg.pdms.model.WorkItem;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns a configured command line into a process argument list and checks that it uses only the
 * placeholders the available context can fill.
 */
public final class ExternalRecorderCommandBuilder {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExternalRecorderCommandBuilder.class);

  /**
   * Lazy match, so the first %...% pair is taken. In "%A%x%B%" it matches "%A%", not the whole
   * string.
   */
  private static final Pattern ENVIRONMENT_VARIABLE = Pattern.compile("%(.*?)%");

  private final WorkItem workitem;
  private final Patient patient;
  private final Visit visit;
  /**
   * Resolves %name% variables. By default it reads the process environment.
   */
  private IEnvironmentWrapper environmentWrapper = new IEnvironmentWrapper(){};

  ExternalRecorderCommandBuilder(final WorkItem workitem, final Patient patient,
      final Visit visit) {
    this.workitem = workitem;
    this.patient = patient;
    this.visit = visit;
  }

  /**
   * Only the most specific context is checked: workitem first, then visit, then patient. When a
   * workitem is present, any non-empty command passes.
   */
  boolean commandPatternValid(final String command) {
    if (workitem != null) {
      return workitemCommandPatternValid(command);
    } else if (visit != null) {
      return visitCommandPatternValid(command);
    } else if (patient != null) {
      return patientCommandPatternValid(command);
    } else {
      // External recorder needs at least a workitem, visit or patient
      return false;
    }
  }

  private boolean workitemCommandPatternValid(final String command) {
    final boolean valid = Strings.isNotEmpty(command);
    if (!valid) {
      LOGGER.error("Wrong Worklist call config in external recorder. It may not be empty. Config was: {}", command);
    }
    return valid;
  }

  private boolean visitCommandPatternValid(final String command){
    // Without a workitem, %orderid% and %jobid% could never be filled.
    final boolean valid =  Strings.isNotEmpty(command) && !command.contains("%orderid%") && !command.contains("%jobid%");
    if (!valid) {
      LOGGER.error("Wrong PdqByVisit call config in external recorder. It may not be empty and can not contain %jobid% or %orderid%. Config was: {}", command);
    }
    return valid;
  }

  private boolean patientCommandPatternValid(final String command) {
    final boolean valid = Strings.isNotEmpty(command) && !command.contains("%visitid%") && !command.contains("%orderid%") && !command.contains("%jobid%");
    if (!valid) {
      LOGGER.error("Wrong PdqByPatient call config in external recorder. It may not be empty and can not contain %visitid%, %jobid% or %orderid%. Config was: {}", command);
    }
    return valid;
  }

  /**
   * Splits the command string to a java conform list of command strings.
   * Java needs:
   * example: "Program.exe" -c -p Param1
   * to be:
   * String[0] = Program.exe
   * String[1] = -c
   * String[2] = -p
   * String[3] = Param1
   *
   * This function tries to find the exe on windows to keep space separated path names.
   * example: C:\Program Files\Programdir\Program.exe -c -p Param1
   *
   * String[0] = C:\Program Files\Programdir\Program.exe
   * String[1] = -c
   * String[2] = -p
   * String[3] = Param1
   *
   * Putting quotes around the path also splits the executable
   * example: "C:\Program Files\Programdir\Program.exe" -c -p Param1
   *
   * String[0] = C:\Program Files\Programdir\Program.exe
   * String[1] = -c
   * String[2] = -p
   * String[3] = Param1
   *
   * A variable name in front of the exe is allowed.
   * example: %Exe% -c Param1
   *
   * The replacement of variables is described under replacePlaceholders and replaceEnvironmentVariable
   * example: C:\%Path1%\%Path2%\Program.exe -c Param1
   *
   * @param command A space separated exe string with parameters
   * @return A list for the java command builder
   */
  List<String> createCommandList(@Nullable Patient patient, @Nullable Visit visit, @Nullable WorkItem workitem, @Nonnull String command){

    // Substitution uses these arguments, not the instance fields.
    String cmd = command.trim();
    List<String> commands = new ArrayList<>();
    String executable = null;
    int executableEndIdx = 0;
    // Help if executable is in quotes
    if (cmd.startsWith("\"")) {
      // If there is no closing quote, only the leading quote is dropped and the whole line is
      // split on spaces with no separate executable.
      executableEndIdx = cmd.indexOf("\"", 1);
      if (executableEndIdx == -1) {
        cmd = cmd.substring(1);
      } else {
        executable = cmd.substring(1, executableEndIdx);
        // Moves past the closing quote. For "\"C:\A B\x.exe\" -c" the rest starts at " -c".
        executableEndIdx++;
      }
      // Help if working with variables
    } else if (cmd.startsWith("%")) {
      // For "%Exe% -c" the end is 5, giving "%Exe%". Without a second percent sign, indexOf gives
      // -1 + 1 = 0, so the executable is empty and is not added.
      executableEndIdx = cmd.indexOf("%", 1) + 1;
      final int spaceIdx = cmd.indexOf(" ", executableEndIdx);
      executableEndIdx = executableEndIdx == 0 ? 0 : (spaceIdx == -1 ? cmd.length() : spaceIdx);
      executable = cmd.substring(0, executableEndIdx);
      // Try to find the executable using Paths and Files
      // Take the substring until Files says it is an executable
      // e.g. C:\Program Files\Program Dir\Program Index3\Program.exe
    } else {
      // Grows the prefix one space-separated token at a time. The first prefix that is an
      // executable regular file becomes the executable. If none is accepted, the executable
      // stays null.
      List<String> params = Arrays.asList(cmd.split(" "));
      StringBuilder sb = new StringBuilder();
      for (String param : params) {
        sb.append(param);
        try {
          final Path path = Paths.get(sb.toString());
          if (Files.isRegularFile(path) && Files.isExecutable(path)){
            executable = sb.toString();
            // The prefix rebuilds cmd exactly, because it is joined with single spaces, so its
            // length is a valid index into cmd.
            executableEndIdx = executable.length();
            break;
          }
        } catch (InvalidPathException ex){
          // An invalid prefix is only logged, and the search goes on with the next longer prefix.
          LOGGER.error("Invalid path", ex);
        }
        sb.append(" ");
      }
    }
    // Add executable to command
    if (Strings.isNotBlank(executable)) {
      commands.add(executable);
      // Execute was possibly containing spaces
      cmd = cmd.substring(executableEndIdx).trim();
    }
    // Add all command parts if exists
    if (Strings.isNotBlank(cmd)){
      // Splits on single spaces only. Quotes in arguments stay literal, and repeated spaces
      // produce empty arguments.
      commands.addAll(Arrays.asList(cmd.split(" ")));
    }

    // Replace Placeholder %pid% in ecgCommand with patientId
    replacePlaceholders(patient, visit, workitem, "%pid%", commands);
    replacePlaceholders(patient, visit, workitem, "%firstname%", commands);
    replacePlaceholders(patient, visit, workitem, "%lastname%", commands);
    // When visit or workitem is null, these placeholders are left to environment expansion.
    if (visit != null) {
      replacePlaceholders(patient, visit, workitem, "%visitid%", commands);
    }
    if (workitem != null) {
      replacePlaceholders(patient, visit, workitem, "%jobid%", commands);
      replacePlaceholders(patient, visit, workitem, "%orderid%", commands);
    }

    // Replace all environment variables in format %envName% with environment variables envName in system
    replaceAllEnvironmentVariables(commands);

    return  commands;
  }

  /**
   * Replaces every occurrence of one placeholder in each element. A missing value replaces it with
   * its bare name, so "%pid%" becomes "pid". An unsupported pattern throws, but only when the list
   * is non-empty.
   */
  private void replacePlaceholders(final Patient patient, final Visit visit, final WorkItem workitem, final String pattern, final List<String> commands) {
    // It possible an unknown placeholder was defined in the program configuration
    // Allowed placeholder are: %pid%, %firstname%, %lastname%, %visitid%, %jobid% %orderid%
    for (int idx =0; idx < commands.size(); idx++) {
      final String command = commands.get(idx);
      switch (pattern) {
        case "%pid%":
          if (command.contains(pattern) && patient != null && Strings.isNotEmpty(patient.getPatientId())) {
            LOGGER.debug("Replaced placeholder [{}] with [{}]", pattern, patient.getPatientId());
            commands.set(idx, command.replace(pattern, patient.getPatientId()));
          } else if (command.contains(pattern)) {
            LOGGER.debug("PatientId not found");
            commands.set(idx, command.replace(pattern, pattern.replace("%","")));
          }
          break;
        case "%firstname%":
          if (command.contains(pattern) && patient != null && Strings.isNotEmpty(patient.getFirstname())) {
            LOGGER.debug("Replaced placeholder [{}] with [{}]", pattern, patient.getFirstname());
            commands.set(idx, command.replace(pattern, patient.getFirstname()));
          } else if (command.contains(pattern)) {
            LOGGER.debug("Firstname not found");
            commands.set(idx, command.replace(pattern, pattern.replace("%","")));
          }
          break;
        case "%lastname%":
          if (command.contains(pattern) && patient != null && Strings.isNotEmpty(patient.getLastname())) {
            LOGGER.debug("Replaced placeholder [{}] with [{}]", pattern, patient.getLastname());
            commands.set(idx, command.replace(pattern, patient.getLastname()));
          } else if (command.contains(pattern)) {
            LOGGER.debug("Lastname not found");
            commands.set(idx, command.replace(pattern, pattern.replace("%","")));
          }
          break;
        case "%visitid%":
          if (command.contains(pattern) && visit != null && Strings.isNotEmpty(visit.getVisitId())) {
            LOGGER.debug("Replaced placeholder [{}] with [{}]", pattern, visit.getVisitId());
            commands.set(idx, command.replace(pattern, visit.getVisitId()));
          } else if (command.contains(pattern)) {
            LOGGER.debug("VisitId not found");
            commands.set(idx, command.replace(pattern, pattern.replace("%","")));
          }
          break;
        case "%orderid%":
          if (command.contains(pattern) && workitem != null && Strings.isNotEmpty(workitem.getOrderId())) {
            LOGGER.debug("Replaced placeholder [{}] with [{}]", pattern, workitem.getOrderId());
            commands.set(idx, command.replace(pattern, workitem.getOrderId()));
          } else if (command.contains(pattern)) {
            LOGGER.debug("OrderId not found");
            commands.set(idx, command.replace(pattern, pattern.replace("%","")));
          }
          break;
        case "%jobid%":
          // Unlike the others, any workitem fills %jobid%. The value is rendered with
          // String.valueOf and is not checked for emptiness.
          if (command.contains(pattern) && workitem != null ) {
            LOGGER.debug("Replaced placeholder [{}] with [{}]", pattern, workitem.getJobId());
            commands.set(idx, command.replace(pattern, String.valueOf(workitem.getJobId())));
          } else if (command.contains(pattern)) {
            LOGGER.debug("JobId not found");
            commands.set(idx, command.replace(pattern,pattern.replace("%","")));
          }
          break;
        default:
          throw new IllegalArgumentException("Placeholder " + pattern + " is not supported by external recorder");
      }
    }
  }

  /**
   * Must be set before createCommandList to affect how variables are resolved.
   */
  void setEnvironmentWrapper(final IEnvironmentWrapper environmentWrapper) {
    this.environmentWrapper = environmentWrapper;
  }

  /**
   * Reads system environment variables; can be replaced via setEnvironmentWrapper.
   */
  interface IEnvironmentWrapper {
    /**
     * Returns null for an undefined variable.
     */
    default String readEnvVariable(final String envKey) {
      return System.getenv(envKey);
    }
  }

  private boolean hasEnvironmentVariable(final String pathForTool) {
    final Matcher matcher = ENVIRONMENT_VARIABLE.matcher(pathForTool);
    return matcher.find();
  }

  private void replaceAllEnvironmentVariables(final List<String> commands) {
    for (int idx =0; idx < commands.size(); idx++) {
      String command = commands.get(idx);
      // Each pass resolves the first %...% token, so this repeats until no percent pair is left.
      while (hasEnvironmentVariable(command)) {
        command = replaceEnvironmentVariable(command);
      }
      commands.set(idx, command);
    }
  }

  private String replaceEnvironmentVariable(final String path) {
    final Matcher matcher = ENVIRONMENT_VARIABLE.matcher(path);
    if (matcher.find()) {
      final String value = matcher.group();
      final String envKey = value.replace("%", "");
      final String envValue = environmentWrapper.readEnvVariable(envKey);
      if (envValue != null) {
        LOGGER.debug("Replaced [{}] with [{}]", value, envValue);
        // All occurrences of this token are replaced at once.
        return path.replace(value, envValue);
      } else {
        LOGGER.debug("Environment variable not found. Replaced [{}] with [{}]", value, envKey);
        // An undefined variable is replaced by its bare name, so "%X%" becomes "X".
        return path.replace(value, envKey);
      }
    }
    return path;
  }
}
