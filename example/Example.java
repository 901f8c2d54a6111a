/*
 * Runs a script file against sample order data. It reads the file named by the first argument as
 * UTF-8 and builds an order map holding a number, a customer and three line maps. It puts that map
 * under "order" in a context map, evaluates the script with an Interpreter, and prints the result
 * and then the context.
 */
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.kscript.runtime.Interpreter;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException before anything is
		// evaluated.
		String script = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);

		List lines = new ArrayList();
		lines.add(line("bolt", 10, "2.50"));
		lines.add(line("nut", 25, "0.40"));
		lines.add(line("washer", 100, "0.05"));
		Map order = new HashMap();
		order.put("number", "SO-1001");
		order.put("customer", "Acme");
		order.put("lines", lines);
		Map context = new HashMap();
		context.put("order", order);

		Object result = new Interpreter().eval(script, context);
		System.out.println("result: " + result);
		System.out.println("context: " + context);
	}

	private static Map line(String item, int qty, String price)
	{
		Map line = new HashMap();
		line.put("item", item);
		line.put("qty", Integer.valueOf(qty));
		// new BigDecimal("2.50") keeps the exact digits with scale 2.
		line.put("price", new BigDecimal(price));
		return line;
	}
}
