package com.elrino.control.template;

import io.marioslab.basis.template.Template;
import io.marioslab.basis.template.TemplateContext;
import io.marioslab.basis.template.TemplateLoader;

/**
 * Renders the command and verification templates of the configuration with basis-template, e.g.
 * "VOLUME {{args[0]}}" or "{{result.substring(2, 4)}}". A text without {{ }} comes back unchanged.
 * A template that cannot be parsed or evaluated throws io.marioslab.basis.template.Error.TemplateException.
 */
public class TemplateProcessor
{
	private static final String TEMPLATE_NAME = "template";

	/**
	 * Renders a control command with the update's args, available to the template as args.
	 */
	public static String processTemplateFromArgs(String template, Object[] args)
	{
		TemplateContext context = new TemplateContext();
		context.set("args", args);

		return render(template, context);
	}

	/**
	 * Renders a verification processor or argument extractor with the device's reply, available
	 * to the template as result.
	 */
	public static String processTemplateFromResult(String template, String result)
	{
		TemplateContext context = new TemplateContext();
		context.set("result", result);

		return render(template, context);
	}

	/**
	 * A new loader per call, as device and verification threads render at the same time and the
	 * loader caches by name.
	 */
	private static String render(String template, TemplateContext context)
	{
		Template loaded = new TemplateLoader.MapTemplateLoader().set(TEMPLATE_NAME, template).load(TEMPLATE_NAME);

		return loaded.render(context);
	}
}
